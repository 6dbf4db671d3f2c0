/*
 * Shared interpolator and curve instances for motion timing, plus float and int interpolation
 * helpers.
 */
package app.motion;

import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import e0.a_2;

public abstract class MotionUtils {
    public static final LinearInterpolator linearInterpolator = new LinearInterpolator();
    public static final a_2 accelerateDecelerateCurve = new a_2(1);
    public static final a_2 accelerateCurve = new a_2(0);
    public static final a_2 decelerateCurve = new a_2(a_2.e);

    static {
        new DecelerateInterpolator();
    }

    /**
     * Example: lerp(10, 20, 0.25) = 10 + 10 × 0.25 = 12.5; fractions outside 0..1 extrapolate.
     */
    public static float lerp(float startValue, float endValue, float fraction) {
        return ((endValue - startValue) * fraction) + startValue;
    }

    /**
     * Clamps to startValue at or below inputMin and to endValue at or above inputMax; with bounds
     * 0 and 100, input 50 gives the midpoint. Equal bounds never reach the division.
     */
    public static float mapRange(float startValue, float endValue, float inputMin, float inputMax, float inputValue) {
        return inputValue <= inputMin ? startValue :
                inputValue >= inputMax ? endValue :
                        lerp(startValue, endValue, (inputValue - inputMin) / (inputMax - inputMin));
    }

    /**
     * Math.round rounds half up, so lerpInt(0.5f, 0, 5) is round(2.5) = 3.
     */
    public static int lerpInt(float fraction, int startValue, int endValue) {
        return Math.round(fraction * (endValue - startValue)) + startValue;
    }
}
