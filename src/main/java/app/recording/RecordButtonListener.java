package app.recording;

import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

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
                    if (G.d_2.a(s.context, "android.permission.RECORD_AUDIO") != 0) {
                        // Nothing starts after the permission request; the toast asks the user to
                        // tap again.
                        G.d_2.h(s.activity, new String[]{"android.permission.RECORD_AUDIO"}, 4402);
                        Toast.makeText(s.context, "Permite el micrófono y vuelve a tocar Grabar.", Toast.LENGTH_SHORT).show();
                    } else {
                        s.reset();
                        File dir = s.tomasDir;
                        // The session id goes last because playback seeks to the number after the
                        // last '_' in the name.
                        String fileName = "toma_" + System.currentTimeMillis() + "_" + s.callback.sessionId() + ".m4a";
                        File f = new File(dir, fileName);
                        MediaRecorder r = (Build.VERSION.SDK_INT >= 31) ? Q1.a_2.e(s.context) : new MediaRecorder();
                        try {
                            r.setAudioSource(1);
                            r.setOutputFormat(2);
                            r.setAudioEncoder(3);
                            r.setAudioEncodingBitRate(160_000);
                            r.setAudioSamplingRate(44_100);
                            r.setOutputFile(f.getPath());
                            r.prepare();
                            s.callback.sessionId();
                            s.callback.start();
                            // callback.start runs right before r.start so both begin together, and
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
                        String baseName = v3.i_2.S(take);
                        Long parsed = F3.n_2.S(F3.g_2.l0(baseName, '_', baseName));
                        // A name without a numeric tail plays from 0.
                        long start = parsed != null ? parsed.longValue() : 0L;

                        q0.E_2 player = new q0.q_2(s2.context).a();
                        player.n(j0.y_2.a(Uri.fromFile(take)));
                        player.Z(s2.volumeBar.getProgress() / 100f);
                        player.V(new j0.H_2(s2.callback.source, 1.0f));
                        player.N();
                        s2.player = player;

                        // The callback is seeked to the same start offset before either side
                        // begins playing.
                        s2.callback.seekTo(start);
                        player.j(5, 120L);
                        s2.callback.start();
                        player.h();
                        s2.playJob = G3.v_2.j(s2.lifecycleOwner, null, new PlaybackSyncJob(s2, player, start, null), 3);
                        s2.updateUi();
                    }
                } else {
                    s2.reset();
                }
                break;
        }
    }
}
