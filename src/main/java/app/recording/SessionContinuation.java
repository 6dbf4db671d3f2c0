/*
 * Resumes SeparadorClient.separate after it suspends. It stores the resumed result, sets the sign
 * bit of label and calls separate again with this continuation, returning whatever separate
 * returns. The other fields give separate room to keep values between steps.
 */
package app.recording;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.sync.Mutex;

public final class SessionContinuation extends ContinuationImpl {

	public final SeparadorClient session;
	public Object result;
	public int label;
	public Mutex job;
	public String sessionId;
	public Function1 callback;
	public Object data;
	public boolean flag;


	public SessionContinuation(final SeparadorClient session, final Continuation completion) {
		super(completion);
		this.session = session;
	}

	@Override
	public final Object invokeSuspend(final Object result) {

		this.result = result;
		this.label |= Integer.MIN_VALUE;
		return this.session.separate(null, null, false, null, this);
	}
}
