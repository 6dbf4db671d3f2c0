/*
 * Handles the two buttons of the recording panel, chosen by action. Action 0 toggles recording a
 * microphone take while the mixer plays; any other value toggles playback of the last take in step
 * with the mixer. Recording puts the mixer position into the file name, so playback can seek the
 * mixer to the same point. The listener reads and writes the panel's recorder, player, lastTake
 * and playJob fields; a non-null recorder or player makes the next tap stop instead of start.
 */
package app.recording;

import android.content.pm.PackageManager;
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
    public final RecordingPanel panel;

    public RecordButtonListener(RecordingPanel panel, int action) {
        this.action = action;
        this.panel = panel;
    }

    @Override
    public final void onClick(View view) {
        switch (action) {
            case 0:
                RecordingPanel recordPanel = panel;
                // A null recorder means nothing is recording, so this tap starts a take; otherwise
                // it stops the current one.
                if (recordPanel.recorder == null) {
                    // Without the permission, the tap only asks for it and tells the user to tap
                    // again; nothing is recorded on this tap.
                    if (ContextCompat.checkSelfPermission(recordPanel.context, "android.permission.RECORD_AUDIO") != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(recordPanel.activity, new String[]{"android.permission.RECORD_AUDIO"}, 4402);
                        Toast.makeText(recordPanel.context, "Permite el micrófono y vuelve a tocar Grabar.", Toast.LENGTH_SHORT).show();
                    } else {
                        recordPanel.reset();
                        File dir = recordPanel.tomasDir;
                        // The mixer position goes last because playback seeks to the number after the
                        // last '_' in the name.
                        String fileName = "toma_" + System.currentTimeMillis() + "_" + recordPanel.mixer.getPosition() + ".m4a";
                        File takeFile = new File(dir, fileName);
                        // The Context constructor exists from Android 12 (API 31); older versions
                        // use the no-argument one.
                        MediaRecorder recorder = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? new MediaRecorder(recordPanel.context) : new MediaRecorder();
                        try {
                            // The setters run in the order MediaRecorder requires: source, format,
                            // encoder settings, output file, then prepare.
                            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                            // AAC at 160 kbit/s and 44.1 kHz in an MPEG-4 container, matching the
                            // .m4a name.
                            recorder.setAudioEncodingBitRate(160_000);
                            recorder.setAudioSamplingRate(44_100);
                            recorder.setOutputFile(takeFile.getPath());
                            recorder.prepare();
                            recordPanel.mixer.playAll();
                            // mixer.playAll runs right before r.start so both begin together, and
                            // prepare has already succeeded by this point.
                            recorder.start();
                        } catch (IOException | IllegalStateException e) {
                            // On failure the recorder is released and the partial file removed;
                            // panel.recorder stays null, so the next tap tries again.
                            recorder.release();
                            takeFile.delete();
                            Toast.makeText(recordPanel.context, "No se pudo usar el micrófono.", Toast.LENGTH_SHORT).show();
                            Log.w("PanelToma", "grabar: " + e.getMessage());
                            return;
                        }
                        // Stored only after start succeeds, so the panel's recorder field is set
                        // only for a recorder that started.
                        recordPanel.recorder = recorder;
                        recordPanel.lastTake = takeFile;
                        recordPanel.updateUi();
                    }
                } else {
                    recordPanel.stopRecording();
                }
                break;
            default:
                RecordingPanel playPanel = panel;
                // A null player means nothing is playing back, so this tap starts playback;
                // otherwise reset is called.
                if (playPanel.player == null) {
                    File take = playPanel.lastTake;
                    if (take == null) {
                        Toast.makeText(playPanel.context, "Aún no hay tomas: toca Grabar.", Toast.LENGTH_SHORT).show();
                    } else {
                        // The take's start offset is the number after the last '_' in its name
                        String baseName = kotlin.io.FilesKt.getNameWithoutExtension(take);
                        Long parsed = kotlin.text.StringsKt.toLongOrNull(kotlin.text.StringsKt.substringAfterLast(baseName, '_', baseName));
                        // A name without a numeric suffix gives offset 0, so the mixer starts from
                        // the beginning; for example toma_123_45000 gives 45000.
                        long start = parsed != null ? parsed.longValue() : 0L;

                        ExoPlayer player = new ExoPlayer.Builder(playPanel.context).build();
                        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(take)));
                        // Maps the seek bar's 0–100 progress to a 0.0–1.0 volume, the same mapping
                        // SeekBarListener applies to later changes.
                        player.setVolume(playPanel.volumeSeekBar.getProgress() / 100f);
                        // The take plays at the mixer's tempo with pitch unchanged, so it runs at
                        // the same speed as the mixer.
                        player.setPlaybackParameters(new PlaybackParameters(playPanel.mixer.tempo, 1.0f));
                        player.prepare();
                        playPanel.player = player;

                        // The mixer is seeked to the same start offset before either side
                        // begins playing.
                        playPanel.mixer.seekAll(start);
                        player.seekTo(120L);
                        playPanel.mixer.playAll();
                        player.play();
                        // The job receives the panel, the player and the start offset, and is kept
                        // in playJob.
                        playPanel.playJob = BuildersKt.launch(playPanel.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PlaybackSyncJob(playPanel, player, start));
                        playPanel.updateUi();
                    }
                } else {
                    playPanel.reset();
                }
                break;
        }
    }
}
