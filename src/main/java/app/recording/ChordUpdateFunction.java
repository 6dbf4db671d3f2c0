/*
 * Edits one chord of the ACORDES JSON in place: given the root object, it rewrites the r and m
 * fields of acordes[chordIndex] from a dialog choice.
 */
package app.recording;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ChordUpdateFunction implements Function1 {
	public final int chordIndex;
	public final int value;
	public final int transpose;

	public ChordUpdateFunction ( final int index , final int choice , final int transpose ) {
		super ( );
		this.chordIndex = index;
		this.value = choice;
		this.transpose = transpose;
	}
	// Choice 24 clears the chord; otherwise the root is stored without the current transposition.
	@Override
	public final Object invoke ( Object json ) {
		try {
			final JSONObject acorde = ((JSONObject)json).getJSONArray("acordes").getJSONObject(this.chordIndex);
			final int value = this.value;
			if ( value == 24 ) {
				acorde.put("r", JSONObject.NULL);
				acorde.put("m", false);
			} else {
				// Java's % keeps the sign, so adding 12 and taking % 12 again keeps r within 0–11:
				// choice 14 with transpose 3 gives ((2 - 3) % 12 + 12) % 12 = 11.
				acorde.put("r", ((( value % 12 ) - transpose ) % 12 + 12 ) % 12 );
				acorde.put("m", value >= 12);
			}
			return Unit.INSTANCE;
		} catch ( Throwable thrown ) {
			throw rethrow ( thrown );
		}
	}

	/**
	 * Throws the caught exception unchanged, e.g. a JSONException for a missing index. The generic
	 * cast lets a checked exception leave a method that does not declare it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow ( final Throwable thrown ) throws T {
		throw (T) thrown;
	}
}
