/*
 * Coroutine body that makes sure every named track of a separation is on disk, downloading the
 * missing ones in order, and returns Listo or an ErrorResult. invoke creates a fresh copy bound to
 * the completion and runs it at once. Nothing in the body suspends, so the downloads block the
 * thread that runs it.
 */
package app.recording;

import android.content.Context;

import java.io.File;
import java.util.List;

import app.account.AccountRepository;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * Baja las pistas de una separación a su carpeta (<pista>.mp3),
 * saltándose las ya bajadas. onProgress recibe la cantidad
 * de pistas ya disponibles.
 */
public final class TrackDownloader extends SuspendLambda implements Function2<Object, Object, Object> {

	public final Context context;
	public final String songId;
	public final List trackNames;
	public final Function1 onProgress;

	public TrackDownloader ( final Context context, final String songId, final List trackNames, final Function1 onProgress, final Continuation completion ) {
		super ( 2, completion );
		this.context = context;
		this.songId = songId;
		this.trackNames = trackNames;
		this.onProgress = onProgress;
	}

	
	@Override
	public final Object invoke ( Object scope, Object completion ) {
		return ((TrackDownloader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
	}

	@Override
	public final Continuation create ( final Object value, final Continuation completion ) {
		return new TrackDownloader(this.context, this.songId, this.trackNames, this.onProgress, completion);
	}

	@Override
	public final Object invokeSuspend ( final Object result ) {
		ResultKt.throwOnFailure ( result );
		final String token = AccountRepository.getToken ( this.context );
		if ( token == null ) {
			return new ErrorResult ( "sesion_invalida" );
		}
		final String id = this.songId;
		final File carpeta = SeparadorClient.getSeparationDir ( this.context, id );
		carpeta.mkdirs();
		int index = 0;
		for ( final Object item : this.trackNames ) {
			final String pista = (String) item;
			final File destino = new File(carpeta, pista + ".mp3");
			// A missing or empty file is downloaded again; any other existing file is kept as it
			// is.
			if ( !destino.isFile() || destino.length() == 0L ) {
				final String error = SeparadorClient.downloadStem( id, pista, token, destino);
				if ( error != null ) {
					// The first failed track stops the loop. Files already written stay on disk,
					// and onProgress is not called for the failed track.
					return new ErrorResult(error);
				}
			}

			index++;
			// Called for skipped tracks too, with the count so far: with three tracks it receives
			// 1, 2 and 3. An empty list returns Listo without any call.
			this.onProgress.invoke(Integer.valueOf(index));
		}
		return Listo.INSTANCE;
	}
}
