/*
 * Resumes ChordPanel.metronomeLoop after a suspension by storing the result, setting the sign bit
 * of state and calling the loop again with this continuation. It always reports
 * COROUTINE_SUSPENDED to its caller. screen, metronome and beat give the loop room to keep values
 * between steps.
 */
package app.recording;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SongChordScreenContinuation extends ContinuationImpl {
	public ChordPanel screen;
	public Metronome metronome;
	public int beat;
	public Object result;
	public int state;

	public final ChordPanel owner;

	public SongChordScreenContinuation ( final ChordPanel owner, final Continuation completion ) {
		super ( completion );
		this.owner = owner;
	}

	@Override
	public final Object invokeSuspend ( final Object result ) {
		this.result = result;
		this.state |= Integer.MIN_VALUE;
		ChordPanel.metronomeLoop(this.owner, null, this);
		return CoroutineSingletons.COROUTINE_SUSPENDED;
	}
}
