package app.playback;

import android.view.MotionEvent;
import android.view.View;

/**
 * Press feedback: shrink on down, spring back with overshoot on up or cancel. Variants differ only
 * in scale, duration and tension.
 */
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
                // 0 is ACTION_DOWN, 1 is ACTION_UP and 3 is ACTION_CANCEL. Move events leave the
                // scale as it is.
                if (action != 0) {
                    // Handling cancel as well restores full size when a parent takes the gesture
                    // away.
                    if (action == 1 || action == 3) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(120)
                                .setInterpolator(new android.view.animation.OvershootInterpolator(2f)).start();
                    }
                } else {
                    v.animate().scaleX(0.88f).scaleY(0.88f).setDuration(70).start();
                }
                // Returning false leaves the event to the view, so clicks still fire.
                return false;
            case 1:
                int action2 = event.getAction();
                if (action2 != 0) {
                    if (action2 == 1 || action2 == 3) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(120)
                                .setInterpolator(new android.view.animation.OvershootInterpolator(2.2f)).start();
                    }
                } else {
                    // Variant 1 shrinks more (0.86 over 80 ms, tension 2.2). Variants 0 and 2 are
                    // identical, and the default only shrinks to 0.92.
                    v.animate().scaleX(0.86f).scaleY(0.86f).setDuration(80).start();
                }
                return false;
            case 2:
                int action3 = event.getAction();
                if (action3 != 0) {
                    if (action3 == 1 || action3 == 3) {
                        v.animate().scaleX(1f).scaleY(1f).setDuration(120)
                                .setInterpolator(new android.view.animation.OvershootInterpolator(2f)).start();
                    }
                } else {
                    v.animate().scaleX(0.88f).scaleY(0.88f).setDuration(70).start();
                }
                return false;
            default:
                int action4 = event.getAction();
                if (action4 != 0) {
                    if (action4 == 1 || action4 == 3) {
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
