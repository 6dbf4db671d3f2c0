package app.recording;

import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayer;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

import java.io.File;
import java.io.IOException;

public final class RecordButtonListener implements View.OnClickListener {
    public final int action;
    public final RecordingPanel session;

    public RecordButtonListener(RecordingPanel session, int action) {
        this.action = action;
        this.session = session;
    }

    @Override
    public final void onClick(View view) {
        // Action 0 toggles recording; any other value toggles playback of the last take.
        switch (action) {
            case 0:
                RecordingPanel s = session;
                if (s.recorder == null) {
                    if (ContextCompat.checkSelfPermission(s.context, "android.permission.RECORD_AUDIO") != 0) {
                        // Nothing starts after the permission request; the toast asks the user to
                        // tap again.
                        ActivityCompat.requestPermissions(s.activity, new String[]{"android.permission.RECORD_AUDIO"}, 4402);
                        Toast.makeText(s.context, "Permite el micrófono y vuelve a tocar Grabar.", Toast.LENGTH_SHORT).show();
                    } else {
                        s.reset();
                        File dir = s.tomasDir;
                        // The mixer position goes last because playback seeks to the number after the
                        // last '_' in the name.
                        String fileName = "toma_" + System.currentTimeMillis() + "_" + s.mixer.getPosition() + ".m4a";
                        File f = new File(dir, fileName);
                        MediaRecorder r = (Build.VERSION.SDK_INT >= 31) ? new MediaRecorder(s.context) : new MediaRecorder();
                        try {
                            r.setAudioSource(1);
                            r.setOutputFormat(2);
                            r.setAudioEncoder(3);
                            r.setAudioEncodingBitRate(160_000);
                            r.setAudioSamplingRate(44_100);
                            r.setOutputFile(f.getPath());
                            r.prepare();
                            s.mixer.getPosition();
                            s.mixer.playAll();
                            // mixer.playAll runs right before r.start so both begin together, and
                            // prepare has already succeeded by this point.
                            r.start();
                        } catch (IOException | IllegalStateException e) {
                            // On failure the partial file is deleted and recorder stays null, so
                            // the panel remains idle.
                            r.release();
                            f.delete();
                            Toast.makeText(s.context, "No se pudo usar el micrófono.", Toast.LENGTH_SHORT).show();
                            Log.w("PanelToma", "grabar: " + e.getMessage());
                            return;
                        }
                        // Assigned only after start succeeds, so a non-null recorder means a take
                        // is in progress.
                        s.recorder = r;
                        s.lastTake = f;
                        s.updateUi();
                    }
                } else {
                    s.stopRecording();
                }
                break;
            default:
                RecordingPanel s2 = session;
                if (s2.player == null) {
                    File take = s2.lastTake;
                    if (take == null) {
                        Toast.makeText(s2.context, "Aún no hay tomas: toca Grabar.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The take's start offset is the number after the last '_' in its name
                        String baseName = kotlin.io.FilesKt.getNameWithoutExtension(take);
                        Long parsed = kotlin.text.StringsKt.toLongOrNull(kotlin.text.StringsKt.substringAfterLast(baseName, '_', baseName));
                        // A name without a numeric tail plays from 0.
                        long start = parsed != null ? parsed.longValue() : 0L;

                        ExoPlayer player = new ExoPlayer.Builder(s2.context).build();
                        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(take)));
                        player.setVolume(s2.volumeSeekBar.getProgress() / 100f);
                        player.setPlaybackParameters(new PlaybackParameters(s2.mixer.tempo, 1.0f));
                        player.prepare();
                        s2.player = player;

                        // The mixer is seeked to the same start offset before either side
                        // begins playing.
                        s2.mixer.seekAll(start);
                        player.seekTo(120L);
                        s2.mixer.playAll();
                        player.play();
                        s2.playJob = BuildersKt.launch(s2.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlaybackSyncJob(s2, player, start));
                        s2.updateUi();
                    }
                } else {
                    s2.reset();
                }
                break;
        }
    }
}
