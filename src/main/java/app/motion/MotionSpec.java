/*
 * Builds a motion specification from an animator resource. For each ObjectAnimator it records the
 * property value holders and a timing object with delay, duration, interpolator and repeat
 * settings. loadFromResource inflates the resource and unwraps an AnimatorSet into its child
 * animators before handing them to fromAnimators. Both collections are filled under the animator's
 * property name. Equality, hashing and printing use only the timings.
 */
package app.motion;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.content.Context;
import android.util.Log;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import androidx.collection.l;

import java.util.ArrayList;

public final class MotionSpec {

    /**
     * Filled by fromAnimators with one MotionTiming per property name; this is the only state
     * equals and hashCode read.
     */
    public final l timings = new l(0);
    public final l propertyValues = new l(0);

    public static MotionSpec loadFromResource(Context context, int resId) {
        try {
            // Any exception here, including a missing resource or a child that is not an
            // ObjectAnimator, is caught below and becomes a logged warning and a null result.
            Animator animator = AnimatorInflater.loadAnimator(context, resId);
            if (animator instanceof AnimatorSet) {
                // Only direct children are used; a nested AnimatorSet child is not an
                // ObjectAnimator, so fromAnimators throws and the load returns null.
                return fromAnimators(((AnimatorSet) animator).getChildAnimations());
            }
            if (animator != null) {
                ArrayList<Animator> animators = new ArrayList<>();
                animators.add(animator);
                return fromAnimators(animators);
            }

            // Reached only when inflation yields null.
            return null;
        } catch (Exception e) {
            Log.w("MotionSpec", "Can't load animation resource ID #0x" +
                    Integer.toHexString(resId), e);
            return null;
        }
    }

    public static MotionSpec fromAnimators(ArrayList<Animator> animators) {
        MotionSpec spec = new MotionSpec();
        int count = animators.size();

        for (int i = 0; i < count; i++) {
            Animator animator = animators.get(i);

            // A direct caller of fromAnimators receives this exception; only loadFromResource
            // turns it into null.
            if (!(animator instanceof ObjectAnimator)) {
                throw new IllegalArgumentException("Animator must be an ObjectAnimator: " + animator);
            }

            ObjectAnimator objectAnimator = (ObjectAnimator) animator;
            String name = objectAnimator.getPropertyName();
            PropertyValuesHolder[] values = objectAnimator.getValues();
            spec.propertyValues.put(name, values);

            String timingName = objectAnimator.getPropertyName();
            long delay = objectAnimator.getStartDelay();
            long duration = objectAnimator.getDuration();
            TimeInterpolator interpolator = objectAnimator.getInterpolator();

            TimeInterpolator curve;
            // The instanceof chain also matches subclasses of the three platform interpolators and
            // maps them to the shared curves in MotionUtils. A missing interpolator counts as
            // accelerate-decelerate, and any other interpolator is kept as it is.
            if (interpolator == null || interpolator instanceof AccelerateDecelerateInterpolator) {
                curve = MotionUtils.accelerateDecelerateCurve;
            } else if (interpolator instanceof AccelerateInterpolator) {
                curve = MotionUtils.accelerateCurve;
            } else if (interpolator instanceof DecelerateInterpolator) {
                curve = MotionUtils.decelerateCurve;
            } else {
                curve = interpolator;
            }

            MotionTiming timing = new MotionTiming();
            timing.repeatCount = 0;
            timing.repeatMode = 1;
            timing.startDelay = delay;
            timing.duration = duration;
            timing.interpolator = curve;
            timing.repeatCount = objectAnimator.getRepeatCount();
            timing.repeatMode = objectAnimator.getRepeatMode();
            
            // Stored under the same property name used for the value holders above.
            spec.timings.put(timingName, timing);
        }

        return spec;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof MotionSpec)) {
            return false;
        }
        MotionSpec spec = (MotionSpec) other;
        // propertyValues is left out, so two specs with equal timings but different value holders
        // are equal.
        return timings.equals(spec.timings);
    }

    @Override
    public int hashCode() {
        return timings.hashCode();
    }

    @Override
    public String toString() {
        // Includes the identity hash, so two equal specs still print different text.
        return '\n' + MotionSpec.class.getName() + '{' +
                Integer.toHexString(System.identityHashCode(this)) +
                " timings: " + timings + "}\n";
    }
}
