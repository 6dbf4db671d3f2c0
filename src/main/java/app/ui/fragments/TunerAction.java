/*
 * Runs one of three library actions picked by kind. Kind 0 opens a tuner dialog. Without
 * microphone permission it requests the permission and shows a toast asking for another tap. With
 * permission it builds a note text, a progress bar and a hint, shows them in a dialog, and
 * launches TunerLauncherKt.launchTuner on the activity's lifecycle scope with those views. Kind 1
 * clears the library filter and reloads. Any other kind opens the new-list dialog with no song.
 */
package app.ui.fragments;

import app.recording.DismissListener;
import app.recording.PitchDetector;
import app.recording.TunerLauncherKt;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwnerKt;
import kotlin.Unit;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.math.MathKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import com.lorvevik.app.R;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public final class TunerAction implements Function0 {
    public final int kind;
    public final LibraryFragment fragment;

    public TunerAction(LibraryFragment libraryFragment, int i) {
        this.kind = i;
        this.fragment = libraryFragment;
    }

    @Override
    public final Object invoke() {
        Unit unit = Unit.INSTANCE;
        LibraryFragment libraryFragment = this.fragment;
        switch (this.kind) {
            case 0:
                List list = PitchDetector.SOLFEGE_NAMES;
                FragmentActivity activity = libraryFragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity(...)");
                // 0 is PackageManager.PERMISSION_GRANTED. Any other result takes the request path,
                // and no dialog opens on this tap.
                if (ContextCompat.checkSelfPermission(activity, "android.permission.RECORD_AUDIO") != 0) {
                    // 4401 is the request code returned with the permission result. Nothing here
                    // waits for that result, so the tuner only opens on a later tap.
                    ActivityCompat.requestPermissions(activity, new String[]{"android.permission.RECORD_AUDIO"}, 4401);
                    Toast.makeText(activity, "Permite el micrófono y vuelve a tocar Afinador.", 1).show();
                } else {
                    float density = activity.getResources().getDisplayMetrics().density;
                    TextView noteText = new TextView(activity);
                    noteText.setTextSize(56.0f);
                    // 17 is Gravity.CENTER, and style 1 on the next line is bold.
                    noteText.setGravity(17);
                    noteText.setTypeface(noteText.getTypeface(), 1);
                    noteText.setTextColor(activity.getColor(R.color.text_primary));
                    noteText.setText("—");
                    TextView hintText = new TextView(activity);
                    hintText.setTextSize(15.0f);
                    hintText.setGravity(17);
                    hintText.setTextColor(activity.getColor(R.color.text_secondary));
                    hintText.setText("Toca una cuerda…");
                    ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                    progressBar.setMax(100);
                    // A 0–100 bar set to 50 puts the indicator at mid-range before any reading
                    // arrives.
                    progressBar.setProgress(50);
                    LinearLayout linearLayout = new LinearLayout(activity);
                    linearLayout.setOrientation(1);
                    // Converts 24 dp to pixels: at density 2.0 that is 48 px on three sides and 24
                    // px at the bottom.
                    int padding = MathKt.roundToInt(24 * density);
                    linearLayout.setPadding(padding, padding, padding, padding / 2);
                    linearLayout.addView(noteText);
                    linearLayout.addView(progressBar);
                    linearLayout.addView(hintText);
                    // Holds the listening job so the dismiss listener can stop it
                    Ref.ObjectRef jobRef = new Ref.ObjectRef();
                    new AlertDialog.Builder(activity).setTitle("Afinador").setView(linearLayout).setNegativeButton("Cerrar", null).setOnDismissListener(new DismissListener(jobRef, 0)).show();
                    // The job is created after show(), so jobRef.element stays null until this
                    // assignment. DismissListener reads it through the shared ref. The job runs on
                    // the activity's lifecycle scope, so it is tied to the activity rather than to
                    // the fragment.
                    jobRef.element = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(activity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> TunerLauncherKt.launchTuner(hintText, noteText, activity, progressBar, continuation));
                }
                return unit;
            case 1:
                // The filter is cleared before reloadLibrary, so the reload reads the cleared
                // value.
                libraryFragment.currentFilter = null;
                libraryFragment.reloadLibrary();
                return unit;
            default:
                libraryFragment.showCreatePlaylistDialog(null);
                return unit;
        }
    }
}
