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

/**
 * kind 0 opens the tuner dialog, and kind 1 clears the library filter and reloads. Any other value
 * opens the create-playlist dialog with no song attached.
 */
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
                FragmentActivity requireActivity = libraryFragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity(...)");
                // Without microphone permission, this tap only requests it and asks the user to
                // tap again. The dialog opens on a later tap once permission is granted.
                if (ContextCompat.checkSelfPermission(requireActivity, "android.permission.RECORD_AUDIO") != 0) {
                    // The same request code comes back in the activity's permission result.
                    ActivityCompat.requestPermissions(requireActivity, new String[]{"android.permission.RECORD_AUDIO"}, 4401);
                    Toast.makeText(requireActivity, "Permite el micrófono y vuelve a tocar Afinador.", 1).show();
                } else {
                    float f = requireActivity.getResources().getDisplayMetrics().density;
                    TextView textView = new TextView(requireActivity);
                    textView.setTextSize(56.0f);
                    textView.setGravity(17);
                    textView.setTypeface(textView.getTypeface(), 1);
                    textView.setTextColor(requireActivity.getColor(R.color.text_primary));
                    textView.setText("—");
                    TextView textView2 = new TextView(requireActivity);
                    textView2.setTextSize(15.0f);
                    textView2.setGravity(17);
                    textView2.setTextColor(requireActivity.getColor(R.color.text_secondary));
                    textView2.setText("Toca una cuerda…");
                    ProgressBar progressBar = new ProgressBar(requireActivity, null, 16842872);
                    // The bar starts in the middle, at 50 of 100.
                    progressBar.setMax(100);
                    progressBar.setProgress(50);
                    LinearLayout linearLayout = new LinearLayout(requireActivity);
                    linearLayout.setOrientation(1);
                    // Padding is 24 dp with half that at the bottom. At density 2.0 that is 48 px
                    // on the sides and top and 24 px at the bottom.
                    int i = MathKt.roundToInt(24 * f);
                    linearLayout.setPadding(i, i, i, i / 2);
                    linearLayout.addView(textView);
                    linearLayout.addView(progressBar);
                    linearLayout.addView(textView2);
                    // Holds the listening job so the dismiss listener can stop it
                    Ref.ObjectRef jobRef = new Ref.ObjectRef();
                    new AlertDialog.Builder(requireActivity).setTitle("Afinador").setView(linearLayout).setNegativeButton("Cerrar", null).setOnDismissListener(new DismissListener(jobRef, 0)).show();
                    // The job is stored only after show(), so jobRef holds no job while the dialog
                    // first appears.
                    jobRef.element = BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(requireActivity), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, continuation) -> TunerLauncherKt.launchTuner(textView2, textView, requireActivity, progressBar, continuation));
                }
                return unit;
            case 1:
                libraryFragment.currentFilter = null;
                libraryFragment.loadVersionInfo();
                return unit;
            default:
                libraryFragment.showCreatePlaylistDialog(null);
                return unit;
        }
    }
}
