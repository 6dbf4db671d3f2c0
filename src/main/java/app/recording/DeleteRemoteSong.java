/*
 * Runs as a coroutine body that asks the server to delete one separation with an authorized DELETE
 * request, then turns the reply into a status string or null. invoke makes a fresh copy bound to
 * the given completion through create and runs its body at once. Nothing in the body suspends, so
 * the network call blocks whichever thread runs it.
 */
package app.recording;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;

import app.account.AccountRepository;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * Pide al servidor borrar la separación indicada.
 * @returns
 * * null si el servidor confirmó el borrado (200).
 * * "en_proceso": el servidor sigue trabajando en esa separación (409).
 * * "sin_red": no se pudo contactar.
 * * "sesion_invalida": no hay token de sesión.
 * * "error_<código>": el servidor respondió con otro código.
 */
public final class DeleteRemoteSong extends SuspendLambda implements Function2<Object, Object, Object> {

	public final Context context;
	public final String songId;

	public DeleteRemoteSong ( final Context context, final String songId, final Continuation completion ) {
		super ( 2, completion );
		this.context = context;
		this.songId = songId;
	}
	
	@Override
	public final Object invoke ( Object scope, Object completion ) {
		return ((DeleteRemoteSong) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create ( final Object value, final Continuation completion ) {
		return new DeleteRemoteSong(this.context, this.songId, completion);
	}
    

	@Override
	public final Object invokeSuspend ( final Object result ) {
		try {
			ResultKt.throwOnFailure ( result );
			final String token = AccountRepository.getToken ( this.context );
			// Without a session token, no request is made.
			if ( token == null ) {
				return "sesion_invalida";
			}
			final String id = this.songId;
			// The id is appended to the query string exactly as given.
			final HttpURLConnection conn = SeparadorClient.openAuthorizedConnection ( "/api/acuafy/separar?id=" + id, token );
			conn.setRequestMethod ( "DELETE" );
			String outcome;
			try {
				// Only the response code is read; the response body is ignored.
				final int code = conn.getResponseCode ( );

				outcome = code != 200 ? ( code != 409 ? ( "error_" + conn.getResponseCode ( ) ) : "en_proceso"  ) : null ;
			} catch ( IOException exception ) {
				// Only failures while reading the response become sin_red. Errors from opening the
				// connection or setting the method reach the outer catch and are thrown to the
				// caller.
				Log.w ( "SeparadorCliente", "No se borró " + id + " del servidor: " + exception.getMessage ( ) );
				outcome = "sin_red";
			} finally {
				// Runs after both outcomes, so the connection is released whether or not a code
				// was read.
				conn.disconnect ( );
			}
			return outcome;
		} catch ( Throwable thrown ) {
			throw rethrow ( thrown );
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow ( final Throwable thrown ) throws T {
		throw (T) thrown;
	}
}
