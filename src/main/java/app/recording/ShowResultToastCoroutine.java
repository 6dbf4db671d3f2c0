/*
 * Turns a separation outcome into a long toast that names the song id. A success points the user
 * to Mis pistas, and a failure includes the error text. Only SuccessResult and FailedResult are
 * handled. invoke copies the fields into a fresh instance through create, and the body runs
 * without suspending.
 */
package app.recording;

import android.content.Context;
import android.widget.Toast;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

import kotlin.NoWhenBranchMatchedException;

/** Muestra el toast final de la separación según el resultado. */
public final class ShowResultToastCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final SeparationOutcome result;
    public final String id;
    public final Context context;

    public ShowResultToastCoroutine(SeparationOutcome outcome, String id, Context context, Continuation continuation) {
        super(2, continuation);
        this.result = outcome;
        this.id = id;
        this.context = context;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ShowResultToastCoroutine) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ShowResultToastCoroutine(this.result, this.id, this.context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        ResultKt.throwOnFailure($result);
        SeparationOutcome outcome = this.result;
        String message;
        if (outcome instanceof SuccessResult) {
            message = "✓ «" + this.id + "» ya está en Mis pistas.";
        } else {
            if (!(outcome instanceof FailedResult)) {
                // Any other SeparationOutcome, or a null outcome, throws
                // NoWhenBranchMatchedException, and no toast is shown.
                throw new NoWhenBranchMatchedException();
            }
            message = "No se pudo separar «" + this.id + "»: " + ((FailedResult) outcome).text;
        }
        // Toast.makeText must run on a thread that has a Looper, normally the main thread, with a
        // context that can show UI.
        Toast.makeText(this.context, message, Toast.LENGTH_LONG).show();
        return Unit.INSTANCE;
    }
}
