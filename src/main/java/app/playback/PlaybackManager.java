package app.playback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.TrackSelectionParameters;

import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.datasource.DefaultHttpDataSource;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MergingMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;

import androidx.media3.extractor.DefaultExtractorsFactory;

import app.account.AccountRepository;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import audio.AudioEqualizerManager;
import audio.PcmProcessor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.ResultType;
import app.model.SearchResult;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.SupervisorKt;

import app.recording.MixerHolder;

import app.youtube.VideoFormatOption;
import app.youtube.VideoStreamsBundle;

/**
 * Manager global de reproducción (singleton) usando ExoPlayer.
 * Gestiona una playlist de resultados y provee controles básicos.
 */
public abstract class PlaybackManager {

    /**
     * Shared static state: every method here reads and writes these fields directly, so they hold
     * exactly one playback session for the whole process.
     */
    public static ExoPlayer player;
    public static int currentIndex;
    public static boolean preferVideo;
    public static Context context;
    public static Job loadJob;

    /**
     * Callback opcional que se invoca cada vez que una nueva pista
     * empieza a cargarse. Útil si la UI necesita refrescar título, etc.
     */
    public static PlayerCallback trackListener;

    public static PlayerCallback stateListener;

    public static PlayerCallback readyListener;

    public static VideoStreamsBundle currentStream;

    /** Fábrica de data sources creada de forma diferida. */
    public static final Lazy<DefaultHttpDataSource.Factory> dataSourceFactory;

    /**
     * Set to -1 by the static block and by every playCurrent().
     */
    public static int pendingIndex;

    public static final ArrayList<SearchResult> playlist;

    public static boolean autoAdvance;

    public static final CoroutineScope scope;

    public static final LruCache cache;

    public static String quality;

    public static final PcmProcessor sessionState;

    /**
     * Repeat mode shown by the repeat button: 0 off, 1 one, 2 all. The player itself only ever gets
     * REPEAT_MODE_ONE or OFF: with "all" on a one-item timeline it would loop the current song and
     * never end it, so PlaybackListener moves through the queue instead.
     */
    public static int repeatMode;

    static {
        Function0<DefaultHttpDataSource.Factory> factoryInitializer = () -> new DefaultHttpDataSource.Factory().setAllowCrossProtocolRedirects(true);
        dataSourceFactory = LazyKt.lazy(factoryInitializer);
        // -1 here and in playCurrent() stands for no pending index.
        pendingIndex = -1;
        playlist = new ArrayList<>();
        autoAdvance = true;
        MainCoroutineDispatcher mainDispatcher = Dispatchers.getMain();
        CompletableJob supervisorJob = SupervisorKt.SupervisorJob(null);
        scope = CoroutineScopeKt.CoroutineScope(mainDispatcher.plus(supervisorJob));
        cache = new LruCache<>(60);
        // "Auto" is the value applyVideoStream() checks for to choose the adaptive path.
        quality = "Auto";
        sessionState = new PcmProcessor();
    }

    /**
     * Carga en el reproductor el stream de video en la calidad pedida:
     * HLS si existe, si no el formato elegido (con audio aparte si hace falta).
     */
    public static void applyVideoStream(VideoStreamsBundle stream, String quality, long positionMs) {
        // Without a player there is nothing to load into, so the stream is dropped silently.
        ExoPlayer current = player;
        if (current == null) {
            return;
        }
        DataSource.Factory factory = dataSourceFactory.getValue();
        try {
            String hlsUrl = stream.hlsManifestUrl;
            String defaultUrl = stream.defaultStreamUrl;
            // A non-empty HLS URL always wins; the formats list is only consulted when there is
            // none.
            if (hlsUrl != null && hlsUrl.length() != 0) {
                // In Auto the maximum size is lifted and the minimum cleared, so a fixed quality
                // chosen earlier leaves no constraint behind.
                if (Intrinsics.areEqual(quality, "Auto")) {
                    TrackSelectionParameters parameters = current.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = parameters.buildUpon();
                    builder.setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE);
                    builder.setMinVideoSize(0, 0);
                    current.setTrackSelectionParameters(builder.build());
                } else {
                    Pair<Integer, Integer> size;
                    switch (quality) {
                        case "240p":
                            size = new Pair<>(426, 240);
                            break;
                        case "360p":
                            size = new Pair<>(640, 360);
                            break;
                        case "480p":
                            size = new Pair<>(854, 480);
                            break;
                        case "720p":
                            size = new Pair<>(1280, 720);
                            break;
                        case "1080p":
                            size = new Pair<>(1920, 1080);
                            break;
                        // Any unlisted quality string is treated like "720p", e.g. "4K" becomes
                        // 1280x720.
                        default:
                            size = new Pair<>(1280, 720);
                            break;
                    }
                    // For "480p" this gives width 854 and height 480, written into both field
                    // pairs below.
                    int width = size.getFirst();
                    int height = size.getSecond();
                    TrackSelectionParameters parameters = current.getTrackSelectionParameters();
                    TrackSelectionParameters.Builder builder = parameters.buildUpon();
                    builder.setMaxVideoSize(width, height);
                    builder.setMinVideoSize(width, height);
                    current.setTrackSelectionParameters(builder.build());
                }
                Log.i("PlaybackManager", "Aplicando HLS en ExoPlayer (calidad=" + quality + "): " + hlsUrl);
                current.setMediaItem(new MediaItem.Builder().setUri(Uri.parse(hlsUrl)).setMimeType(MimeTypes.APPLICATION_M3U8).build(), positionMs);
                current.prepare();
                current.play();
                return;
            }

            // En "Auto" se prefiere 720p; si no hay coincidencia se usa el primer formato
            // Labels may carry the frame rate ("720p60"), so the wanted label is a prefix.
            String wanted = Intrinsics.areEqual(quality, "Auto") ? "720p" : quality;
            List<?> formats = stream.formats;
            VideoFormatOption format = null;
            for (Object item : formats) {
                if (((VideoFormatOption) item).qualityLabel.startsWith(wanted)) {
                    format = (VideoFormatOption) item;
                    break;
                }
            }
            if (format == null) {
                format = (VideoFormatOption) CollectionsKt.firstOrNull(formats);
            }
            // Only reached when no format at all could be picked; defaultUrl is loaded as is.
            if (format == null) {
                Log.i("PlaybackManager", "Cargando default stream: " + defaultUrl);
                current.setMediaItem(MediaItem.fromUri(Uri.parse(defaultUrl)), positionMs);
                current.prepare();
                current.play();
                return;
            }

            String videoUrl = format.videoUrl;
            // A separate audio track is merged only when the format lacks audio and an audio URL
            // exists; otherwise the video URL is loaded alone, even if it has no audio.
            if (!format.isProgressive) {
                String audioUrl = format.audioUrl;
                if (audioUrl != null && audioUrl.length() != 0) {
                    Log.i("PlaybackManager", "Cargando MergingMediaSource video (" + quality + ") + audio AAC");
                    // Video and audio sources are built the same way, each with its own extractor
                    // and error-policy instances.
                    MediaSource videoSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse(videoUrl)));
                    MediaSource audioSource = new ProgressiveMediaSource.Factory(factory).createMediaSource(MediaItem.fromUri(Uri.parse(audioUrl)));
                    MergingMediaSource merged = new MergingMediaSource(videoSource, audioSource);
                    List list = Collections.singletonList(merged);
                    // positionMs is passed on every load path so switching quality keeps the
                    // current position.
                    current.setMediaSources(list, 0, positionMs);
                    current.prepare();
                    current.play();
                    return;
                }
            }

            Log.i("PlaybackManager", "Cargando video progresivo directo (" + quality + "): " + videoUrl);
            current.setMediaItem(MediaItem.fromUri(Uri.parse(videoUrl)), positionMs);
            current.prepare();
            current.play();
        } catch (Exception e) {
            Log.e("PlaybackManager", "Error aplicando stream de video a ExoPlayer", e);
        }
    }

    /** Extrae el id de video de una URL de YouTube o de un id con prefijo. */
    public static String extractVideoId(String rawUrl) {
        // The "v=" test runs first, so any input containing "v=" takes that branch even if it is
        // also a youtu.be link. Input matching neither pattern has the "yt_" and then the
        // "yt_vid_" prefixes stripped.
        return rawUrl.contains("v=") ? before(after(rawUrl, "v="), "&")
                : rawUrl.contains("youtu.be/") ? before(before(after(rawUrl, "youtu.be/"), "?"), "&")
                : StringsKt.removePrefix(StringsKt.removePrefix(rawUrl, "yt_"), "yt_vid_");
    }

    /** The text after the first delimiter, or the whole text without one (Kotlin's substringAfter). */
    private static String after(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(index + delimiter.length());
    }

    /** The text before the first delimiter, or the whole text without one (substringBefore). */
    private static String before(String text, String delimiter) {
        int index = text.indexOf(delimiter);
        return index < 0 ? text : text.substring(0, index);
    }

    public static long getPosition() {
        ExoPlayer current = player;
        return current != null ? current.getCurrentPosition() : 0L;
    }

    public static SearchResult getCurrentTrack() {
        ArrayList<SearchResult> list = playlist;
        // An empty playlist gives null.
        return list.isEmpty() ? null : CollectionsKt.getOrNull(list, currentIndex);
    }

    /**
     * Crear el ExoPlayer. Se puede llamar redundantemente; solo la primera vez
     * tendrá efecto.
     */
    public static void initialize(AppCompatActivity activity) {
        // Only the first call builds a player; later calls do nothing, even with a different
        // activity.
        if (player != null) {
            return;
        }
        // The application context is stored rather than the activity, so the static field does not
        // hold on to an activity.
        Context applicationContext = activity.getApplicationContext();
        context = applicationContext;
        DefaultDataSource.Factory dataSource = new DefaultDataSource.Factory(applicationContext, dataSourceFactory.getValue());
        DefaultMediaSourceFactory mediaFactory = new DefaultMediaSourceFactory(applicationContext, new DefaultExtractorsFactory());
        mediaFactory.setDataSourceFactory(dataSource);
        AppRenderersFactory renderers = new AppRenderersFactory(applicationContext);
        ExoPlayer.Builder builder = new ExoPlayer.Builder(applicationContext, renderers);
        builder.setMediaSourceFactory(mediaFactory);
        builder.setWakeMode(C.WAKE_MODE_NETWORK);
        AudioAttributes audioAttributes = new AudioAttributes.Builder().setUsage(C.USAGE_MEDIA).setContentType(C.AUDIO_CONTENT_TYPE_MUSIC).build();
        builder.setAudioAttributes(audioAttributes, true);
        builder.setHandleAudioBecomingNoisy(true);
        ExoPlayer created = builder.build();
        // resume() makes the same call with true and pause() with false.
        created.setPlayWhenReady(true);
        PlaybackListener listener = new PlaybackListener(applicationContext, created);
        created.addListener(listener);
        // The session exists from the start and onAudioSessionIdChanged only reports later
        // changes, so the effects are attached now for the player screen to show them.
        AudioEqualizerManager.attach(applicationContext, created.getAudioSessionId());
        player = created;
        // Tracks queued before the player existed start as soon as it is created.
        if (!playlist.isEmpty()) {
            playCurrent();
        }
    }

    public static boolean isPlaying() {
        ExoPlayer current = player;
        return current != null && current.isPlaying();
    }

    /** Indica si se está mostrando video (preferencia o pista de tipo video). */
    public static boolean isVideoActive() {
        // preferVideo alone makes this true; otherwise the current track must be of type VIDEO,
        // and with no track it is false.
        if (!preferVideo) {
            SearchResult track = getCurrentTrack();
            if ((track != null ? track.type : null) != ResultType.VIDEO) {
                return false;
            }
        }
        return true;
    }

    /** isVideoActive under the name the player screen and the loaders call. */
    public static boolean isVideoMode() {
        return isVideoActive();
    }

    public static void playCurrent() {
        SearchResult track = getCurrentTrack();
        if (track == null) {
            return;
        }

        // Decidir URL según preferencia de video
        String url;
        // Falls back to the other URL when the preferred one is empty; both may still be empty.
        if (preferVideo) {
            url = track.videoUrl;
            if (url.length() == 0) {
                url = track.audioUrl;
            }
        } else {
            url = track.audioUrl;
            if (url.length() == 0) {
                url = track.videoUrl;
            }
        }

        // Notificar listener de track cambiado
        PlayerCallback listener = trackListener;
        if (listener != null) {
            listener.invoke(track);
        }

        // Notificar sesión media (lock screen / controles) y Conteo
        Context ctx = context;
        if (ctx != null) {
            android.support.v4.media.session.PlayerLauncher.updateNotification(ctx, track.title, track.artist);
            Iterable parts = CollectionsKt.listOf(new String[]{track.artist, track.title});
            ArrayList list = new ArrayList<>();
            for (Object part : parts) {
                if (!StringsKt.isBlank((String) part)) {
                    list.add(part);
                }
            }
            // The logged title puts artist before title, joined by " - ", skipping the parts
            // rejected by the check above.
            String titulo = TextUtils.join(" - ", list);
            AccountRepository.logEvent(ctx, "reproduccion", titulo, "");
        }

        // Detener repro anterior
        ExoPlayer current = player;
        if (current != null) {
            current.stop();
        }
        // Stream, pending index and rate are cleared before the new load so nothing from the
        // previous track carries over.
        currentStream = null;
        pendingIndex = -1;
        // Each new track starts at speed 1 and pitch 0.
        PlaybackRate.reset();
        PlayerCallback state = stateListener;
        if (state != null) {
            state.invoke(Boolean.TRUE);
        }
        // The earlier job gets cancel(null) before loadJob is replaced, so only the most recent
        // LoadTrackTask stays referenced.
        Job previousJob = loadJob;
        if (previousJob != null) {
            previousJob.cancel(null);
        }
        loadJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LoadTrackTask(url, track));
    }

    public static void pause() {
        ExoPlayer current = player;
        if (current != null) {
            current.setPlayWhenReady(false);
        }
        ExoPlayer again = player;
        if (again != null) {
            again.setPlayWhenReady(false);
        }
        Context ctx = context;
        if (ctx != null) {
            SearchResult track = getCurrentTrack();
            if (track != null) {
                String artist = track.artist;
                android.support.v4.media.session.PlayerLauncher.updateNotification(ctx, track.title, artist);
            }
        }
    }

    public static void next() {
        ArrayList<SearchResult> list = playlist;
        if (list.isEmpty()) {
            return;
        }
        // Wraps to the start: index 4 in a 5-item list goes to 0.
        currentIndex = (currentIndex + 1) % list.size();
        playCurrent();
    }

    public static void previous() {
        ArrayList<SearchResult> list = playlist;
        if (list.isEmpty()) {
            return;
        }
        int index = currentIndex - 1;
        // Adding size keeps the result non-negative: from index 0 in a 5-item list, (5 + -1) % 5 =
        // 4.
        currentIndex = (list.size() + index) % list.size();
        playCurrent();
    }

    public static void togglePlayPause() {
        if (isPlaying()) {
            pause();
        } else {
            resume();
        }
    }

    /** Plays the queue entry at index, wrapping at both ends like next() and previous(). */
    public static void playAt(int index) {
        ArrayList<SearchResult> list = playlist;
        if (list.isEmpty()) {
            return;
        }
        currentIndex = ((index % list.size()) + list.size()) % list.size();
        playCurrent();
    }

    public static void resume() {
        // The mixer is released before playback resumes.
        MixerHolder.INSTANCE.release();
        ExoPlayer current = player;
        if (current != null) {
            current.play();
        }
        ExoPlayer again = player;
        if (again != null) {
            again.setPlayWhenReady(true);
        }
        Context ctx = context;
        if (ctx != null) {
            SearchResult track = getCurrentTrack();
            if (track != null) {
                String artist = track.artist;
                android.support.v4.media.session.PlayerLauncher.updateNotification(ctx, track.title, artist);
            }
        }
    }
}
