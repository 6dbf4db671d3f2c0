/*
 * Supplies a color as a boxed Integer each time it is invoked, reading it from the activity's
 * resources by mode: 0 gives the accent color, 1 the primary text color, and any other value the
 * secondary text color.
 */
package app.recording;

import com.lorvevik.app.R;
import com.lorvevik.app.separar.SeparadorActivity;

import kotlin.jvm.functions.Function0;

public final class ColorSupplier implements Function0 {
    public final int mode;
    public final SeparadorActivity activity;

    public ColorSupplier(SeparadorActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final java.lang.Object invoke() {
        switch (this.mode) {
            case 0:
                return Integer.valueOf(this.activity.getColor(R.color.accent));
            case 1:
                return Integer.valueOf(this.activity.getColor(R.color.text_primary));
            default:
                return Integer.valueOf(this.activity.getColor(R.color.text_secondary));
        }
    }
}
