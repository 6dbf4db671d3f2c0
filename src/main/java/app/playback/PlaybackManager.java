package app.playback;

import A0.c0_2;
import A0.e0_2;
import A0.r_2;
import A0.s;

import G3.U_2;
import G3.a0_2;
import G3.f0_2;
import G3.v_2;

import I2.Y_2;

import M1.x_2;

import app.account.AccountRepository;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.util.LruCache;

import app.playback2.PlayerCallback;

import j0.y_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.model.ResultType;
import app.model.SearchResult;

import q0.E_2;
import q0.q_2;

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
    public static E_2 player;
    public static int currentIndex;
    public static boolean preferVideo;
    public static Context context;
    public static f0_2 loadJob;

    /**
     * Callback opcional que se invoca cada vez que una nueva pista
     * empieza a cargarse. Útil si la UI necesita refrescar título, etc.
     */
    public static PlayerCallback trackListener;

    public static PlayerCallback stateListener;

    public static PlayerCallback readyListener;

    public static VideoStreamsBundle currentStream;

    /** Fábrica de data sources creada de forma diferida. */
    public static final m3.e_2 dataSourceFactory;

    /**
     * Set to -1 by the static block and by every playCurrent().
     */
    public static int pendingIndex;

    public static final ArrayList<SearchResult> playlist;

    public static boolean autoAdvance;

    public static final L3.c_2 scope;

    public static final LruCache cache;

    public static String quality;

    public static final l3.a_2 sessionState;

    static {
        E3.h_2 factoryInitializer = new E3.h_2(1);
        dataSourceFactory = new m3.e_2(factoryInitializer);
        // -1 here and in playCurrent() stands for no pending index.
        pendingIndex = -1;
        playlist = new ArrayList<>();
        autoAdvance = true;
        H3.d_2 mainDispatcher = L3.n_2.a;
        U_2 supervisorJob = v_2.b();
        scope = v_2.a(x_2.F(mainDispatcher, supervisorJob));
        cache = new LruCache<>(60);
        // "Auto" is the value applyVideoStream() checks for to choose the adaptive path.
        quality = "Auto";
        sessionState = new l3.a_2();
    }

    /**
     * Carga en el reproductor el stream de video en la calidad pedida:
     * HLS si existe, si no el formato elegido (con audio aparte si hace falta).
     */
    public static void applyVideoStream(VideoStreamsBundle stream, String quality, long positionMs) {
        // Without a player there is nothing to load into, so the stream is dropped silently.
        E_2 current = player;
        if (current == null) {
            return;
        }
        o0.g_2 factory = (o0.g_2) dataSourceFactory.a();
        try {
            String hlsUrl = stream.hlsUrl;
            String defaultUrl = stream.defaultUrl;
            // A non-empty HLS URL always wins; the formats list is only consulted when there is
            // none.
            if (hlsUrl != null && hlsUrl.length() != 0) {
                // In Auto, the first pair of builder fields is set to Integer.MAX_VALUE instead of
                // a resolution, and the second pair is left as read from the player.
                if (y3.g_2.a(quality, "Auto")) {
                    D0.l parameters = current.H();
                    D0.k builder = new D0.k(parameters);
                    builder.a = Integer.MAX_VALUE;
                    builder.b = Integer.MAX_VALUE;
                    current.X(new D0.l(builder));
                } else {
                    m3.b_2 size;
                    switch (quality) {
                        case "240p":
                            size = new m3.b_2(426, 240);
                            break;
                        case "360p":
                            size = new m3.b_2(640, 360);
                            break;
                        case "480p":
                            size = new m3.b_2(854, 480);
                            break;
                        case "720p":
                            size = new m3.b_2(1280, 720);
                            break;
                        case "1080p":
                            size = new m3.b_2(1920, 1080);
                            break;
                        // Any unlisted quality string is treated like "720p", e.g. "4K" becomes
                        // 1280x720.
                        default:
                            size = new m3.b_2(1280, 720);
                            break;
                    }
                    // For "480p" this gives width 854 and height 480, written into both field
                    // pairs below.
                    int width = ((Number) size.n).intValue();
                    int height = ((Number) size.o).intValue();
                    D0.l parameters = current.H();
                    D0.k builder = new D0.k(parameters);
                    builder.a = width;
                    builder.b = height;
                    builder.e = width;
                    builder.f = height;
                    current.X(new D0.l(builder));
                }
                Log.i("PlaybackManager", "Aplicando HLS en ExoPlayer (calidad=" + quality + "): " + hlsUrl);
                current.o(y_2.a(Uri.parse(hlsUrl)), positionMs);
                current.N();
                current.h();
                return;
            }

            // En "Auto" se prefiere 720p; si no hay coincidencia se usa el primer formato
            String wanted = y3.g_2.a(quality, "Auto") ? "720p" : quality;
            List<?> formats = stream.formats;
            VideoFormatOption format = null;
            for (Object item : formats) {
                if (y3.g_2.a(((VideoFormatOption) item).quality, wanted)) {
                    format = (VideoFormatOption) item;
                    break;
                }
            }
            if (format == null) {
                format = (VideoFormatOption) n3.f_2.b0(formats);
            }
            // Only reached when no format at all could be picked; defaultUrl is loaded as is.
            if (format == null) {
                Log.i("PlaybackManager", "Cargando default stream: " + defaultUrl);
                current.o(y_2.a(Uri.parse(defaultUrl)), positionMs);
                current.N();
                current.h();
                return;
            }

            String videoUrl = format.url;
            // A separate audio track is merged only when the format lacks audio and an audio URL
            // exists; otherwise the video URL is loaded alone, even if it has no audio.
            if (!format.hasAudio) {
                String audioUrl = format.audioUrl;
                if (audioUrl != null && audioUrl.length() != 0) {
                    Log.i("PlaybackManager", "Cargando MergingMediaSource video (" + quality + ") + audio AAC");
                    // Video and audio sources are built the same way, each with its own extractor
                    // and error-policy instances.
                    c0_2 videoExtractor = new c0_2(new I0.m_2(), 0);
                    A2.e_2 videoErrorPolicy = new A2.e_2(9);
                    y_2 videoItem = y_2.a(Uri.parse(videoUrl));
                    videoItem.b.getClass();
                    videoItem.b.getClass();
                    videoItem.b.getClass();
                    t0.f_2 videoDrm = t0.h_2.a;
                    e0_2 videoSource = new e0_2(videoItem, factory, videoExtractor, videoDrm, videoErrorPolicy, 1048576, null);
                    c0_2 audioExtractor = new c0_2(new I0.m_2(), 0);
                    A2.e_2 audioErrorPolicy = new A2.e_2(9);
                    y_2 audioItem = y_2.a(Uri.parse(audioUrl));
                    audioItem.b.getClass();
                    audioItem.b.getClass();
                    audioItem.b.getClass();
                    t0.f_2 audioDrm = t0.h_2.a;
                    e0_2 audioSource = new e0_2(audioItem, factory, audioExtractor, audioDrm, audioErrorPolicy, 1048576, null);
                    A0.U_2 merged = new A0.U_2(videoSource, audioSource);
                    current.f0();
                    List list = Collections.singletonList(merged);
                    current.f0();
                    // positionMs is passed on every load path so switching quality keeps the
                    // current position.
                    current.S(list, 0, positionMs, false);
                    current.N();
                    current.h();
                    return;
                }
            }

            Log.i("PlaybackManager", "Cargando video progresivo directo (" + quality + "): " + videoUrl);
            current.o(y_2.a(Uri.parse(videoUrl)), positionMs);
            current.N();
            current.h();
        } catch (Exception e) {
            Log.e("PlaybackManager", "Error aplicando stream de video a ExoPlayer", e);
        }
    }

    /** Extrae el id de video de una URL de YouTube o de un id con prefijo. */
    public static String extractVideoId(String rawUrl) {
        // The "v=" test runs first, so any input containing "v=" takes that branch even if it is
        // also a youtu.be link. Input matching neither pattern has the "yt_" and then the
        // "yt_vid_" prefixes stripped.
        return F3.g_2.Y(rawUrl, "v=", false) ? F3.g_2.m0(F3.g_2.k0(rawUrl, "v="), "&")
                : F3.g_2.Y(rawUrl, "youtu.be/", false) ? F3.g_2.m0(F3.g_2.m0(F3.g_2.k0(rawUrl, "youtu.be/"), "?"), "&")
                : F3.g_2.h0(F3.g_2.h0(rawUrl, "yt_"), "yt_vid_");
    }

    public static long getPosition() {
        E_2 current = player;
        return current != null ? current.y() : 0L;
    }

    public static SearchResult getCurrentTrack() {
        ArrayList<SearchResult> list = playlist;
        // An empty playlist gives null.
        return list.isEmpty() ? null : (SearchResult) n3.f_2.c0(currentIndex, list);
    }

    /**
     * Crear el ExoPlayer. Se puede llamar redundantemente; solo la primera vez
     * tendrá efecto.
     */
    public static void initialize(j.j_2 activity) {
        // Only the first call builds a player; later calls do nothing, even with a different
        // activity.
        if (player != null) {
            return;
        }
        // The application context is stored rather than the activity, so the static field does not
        // hold on to an activity.
        Context applicationContext = activity.getApplicationContext();
        context = applicationContext;
        o0.l dataSource = new o0.l(applicationContext, (o0.g_2) dataSourceFactory.a());
        s mediaFactory = new s(new o0.l(applicationContext), new I0.m_2());
        mediaFactory.b = dataSource;
        r_2 loader = mediaFactory.a;
        if (dataSource != loader.d) {
            loader.d = dataSource;
            loader.b.clear();
            loader.c.clear();
        }
        AppRenderersFactory renderers = new AppRenderersFactory(applicationContext);
        q_2 builder = new q_2(applicationContext, new A0.q_2(renderers, 2), new q0.d_2(applicationContext, 5));
        m0.a_2.i(!builder.y);
        builder.d = new A0.q_2(mediaFactory, 1);
        m0.a_2.i(!builder.y);
        builder.m = 2;
        j0.c_2 audioAttributes = new j0.c_2(2);
        m0.a_2.i(!builder.y);
        builder.k = audioAttributes;
        builder.l = true;
        m0.a_2.i(!builder.y);
        builder.n = true;
        E_2 created = builder.a();
        // resume() makes the same call with true and pause() with false.
        created.U(true);
        PlaybackListener listener = new PlaybackListener(applicationContext, created);
        created.m.a(listener);
        player = created;
        // Tracks queued before the player existed start as soon as it is created.
        if (!playlist.isEmpty()) {
            playCurrent();
        }
    }

    public static boolean isPlaying() {
        O0.d_2 current = player;
        return current != null && current.g();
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
            listener.onEvent(track);
        }

        // Notificar sesión media (lock screen / controles) y Conteo
        Context ctx = context;
        if (ctx != null) {
            android.support.v4.media.session.b_2.Y(ctx, track.title, track.artist);
            Iterable parts = n3.g_2.U(new String[]{track.artist, track.title});
            ArrayList list = new ArrayList<>();
            for (Object part : parts) {
                if (!F3.g_2.d0((String) part)) {
                    list.add(part);
                }
            }
            // The logged title puts artist before title, joined by " - ", skipping the parts
            // rejected by the check above.
            String titulo = n3.f_2.e0(list, " - ", null, null, null, 62);
            AccountRepository.logEvent(ctx, "reproduccion", titulo, "");
        }

        // Detener repro anterior
        E_2 current = player;
        if (current != null) {
            current.f0();
            current.a0(null);
            Y_2 emptyCues = Y_2.r;
            long positionUs = current.h0.s;
            current.b0 = new l0.c_2(emptyCues);
        }
        // Stream, pending index and rate are cleared before the new load so nothing from the
        // previous track carries over.
        currentStream = null;
        pendingIndex = -1;
        // Each new track starts at speed 1 and pitch 0.
        PlaybackRate.reset();
        PlayerCallback state = stateListener;
        if (state != null) {
            state.onEvent(Boolean.TRUE);
        }
        // The earlier job gets b(null) before loadJob is replaced, so only the most recent
        // LoadTrackTask stays referenced.
        a0_2 previousJob = loadJob;
        if (previousJob != null) {
            previousJob.b(null);
        }
        loadJob = v_2.j(scope, null, new LoadTrackTask(url, track, null), 3);
    }

    public static void pause() {
        E_2 current = player;
        if (current != null) {
            current.U(false);
        }
        E_2 again = player;
        if (again != null) {
            again.U(false);
        }
        Context ctx = context;
        if (ctx != null) {
            SearchResult track = getCurrentTrack();
            if (track != null) {
                String artist = track.artist;
                android.support.v4.media.session.b_2.Y(ctx, track.title, artist);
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

    public static void resume() {
        // The mixer is released before playback resumes.
        MixerHolder.INSTANCE.release();
        O0.d_2 current = player;
        if (current != null) {
            current.h();
        }
        E_2 again = player;
        if (again != null) {
            again.U(true);
        }
        Context ctx = context;
        if (ctx != null) {
            SearchResult track = getCurrentTrack();
            if (track != null) {
                String artist = track.artist;
                android.support.v4.media.session.b_2.Y(ctx, track.title, artist);
            }
        }
    }
}
