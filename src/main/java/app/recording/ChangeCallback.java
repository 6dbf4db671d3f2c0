package app.recording;

import kotlin.jvm.functions.Function0;

/**
 * Told when the mixer's pitch or tempo changed (MultiTrackPlayer.onChange), so the screen can
 * refresh its labels. It is a Function0, so the stepper actions can be passed where one is needed.
 */
public interface ChangeCallback extends Function0 {
}
