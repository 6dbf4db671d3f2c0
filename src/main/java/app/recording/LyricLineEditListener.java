/*
 * Saves an edited lyrics line when the dialog is confirmed. The trimmed text is written into the
 * stored lyrics through JsonUpdateCallback, then the file is read back and parsed, and the panel's
 * refresh loop is restarted on the new lyrics.
 */
package app.recording;

import android.content.DialogInterface;
import android.widget.EditText;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

public final class LyricLineEditListener implements DialogInterface.OnClickListener {
	public final EditText input;
	public final LyricsPanel screen;
	public final int index;

	public LyricLineEditListener ( final EditText input, final LyricsPanel screen, final int index ) {
		super ( );
		this.input = input;
		this.screen = screen;
		this.index = index;
	}

	@Override
	public final void onClick ( DialogInterface dialog, int which ) {
		CharSequence editedTitle = input.getText ( ).toString ( );
		editedTitle = StringsKt.trim ( editedTitle ).toString ( );
		final String text = editedTitle.toString ( );
		// Blank or whitespace-only input is ignored and leaves the line unchanged.
		if ( text.length ( ) == 0 ) {
			return;
		}
		if ( SeparadorClient.editSeparation ( screen.activity, screen.songId, PistaTipo.LETRA, new JsonUpdateCallback ( index, text ) ) ) {
			final String file = SeparadorClient.readSeparationFile ( screen.activity, screen.songId, PistaTipo.LETRA );
			// If the file can't be read or parsed, the panel keeps its old timeline even though
			// the edit was saved.
			final Lyrics lyrics = file != null ? LyricsParser.parse ( file ) : null ;
			if ( lyrics != null ) {
				screen.timeline = lyrics;
				screen.lastKey = "";
				final Job job = screen.job;
				if ( job != null ) {
					// The old refresh loop is cancelled before the new one is launched, so only
					// the loop held in screen.job keeps running.
					job.cancel ( (CancellationException) null );
				}
				screen.job = BuildersKt.launch ( screen.scope,
						EmptyCoroutineContext.INSTANCE,
						CoroutineStart.DEFAULT,
						new LyricsRefreshLoop(screen, lyrics, null) );
			}
		}
	}
}
