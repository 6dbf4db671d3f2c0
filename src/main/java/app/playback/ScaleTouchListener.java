/*
 * Gives views a press effect by shrinking them on touch-down and springing them back on release or
 * cancel. The variant picks the pressed scale and timing. Variants 0 and 2 give 0.88 over 70 ms,
 * variant 1 gives 0.86 over 80 ms with a stronger overshoot, and any other value gives 0.92 over
 * 70 ms. Release always animates back to full size over 120 ms.
 */
package app.playback;

import android.view.MotionEvent;
import android.view.View;

public final class ScaleTouchListener implements View.OnTouchListener {
    public final int variant;

    public ScaleTouchListener(int variant) {
        this.variant = variant;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (variant) {
            case 0:
                int action = event.getAction();
                // Move events leave the scale as it is.
                if (action != MotionEvent.ACTION_DOWN) {
                    // Cancel is handled like up, so a gesture taken over by a parent does not
                    // leave the view shrunk.
                    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(120)
                                .setInterpolator(new android.view.animation.OvershootInterpolator(2f)).start();
                    }
                } else {
                    // A new animate call on the same properties replaces a running one, so a quick
                    // tap reverses mid-shrink.
                    v.animate().scaleX(0.88f).scaleY(0.88f).setDuration(70).start();
                }
                // Returning false leaves the event unconsumed, so the view's own click handling
                // still runs.
                return false;
            case 1:
                int action2 = event.getAction();
                if (action2 != MotionEvent.ACTION_DOWN) {
                    if (action2 == MotionEvent.ACTION_UP || action2 == MotionEvent.ACTION_CANCEL) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(120)
                                .setInterpolator(new android.view.animation.OvershootInterpolator(2.2f)).start();
                    }
                } else {
                    v.animate().scaleX(0.86f).scaleY(0.86f).setDuration(80).start();
                }
                return false;
            case 2:
                int action3 = event.getAction();
                if (action3 != MotionEvent.ACTION_DOWN) {
                    if (action3 == MotionEvent.ACTION_UP || action3 == MotionEvent.ACTION_CANCEL) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(120)
                                .setInterpolator(new android.view.animation.OvershootInterpolator(2f)).start();
                    }
                } else {
                    v.animate().scaleX(0.88f).scaleY(0.88f).setDuration(70).start();
                }
                return false;
            default:
                int action4 = event.getAction();
                if (action4 != MotionEvent.ACTION_DOWN) {
                    if (action4 == MotionEvent.ACTION_UP || action4 == MotionEvent.ACTION_CANCEL) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(120)
                                .setInterpolator(new android.view.animation.OvershootInterpolator(2f)).start();
                    }
                } else {
                    v.animate().scaleX(0.92f).scaleY(0.92f).setDuration(70).start();
                }
                return false;
        }
    }
}
