/*
 * Serves as the one-argument callback for three kinds of update, with kind chosen by the
 * constructor. number is the line index, the total track count or the track index, and target is
 * the new text, the string passed to SeparationManager.update, or the MultiTrackPlayer.
 */
package app.recording;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * kind 0: rewrites the text of a lyrics line and spreads its time over the words;
 * kind 1: shows the track download progress;
 * otherwise: sets the volume of one track from a percentage.
 */
public final class JsonUpdateCallback implements Function1 {

	public final int kind;
	public final int number;
	public final Object target;

	/**
	 * Constructor for kind 0, the lyrics edit used by LyricLineEditListener.
	 */
	public JsonUpdateCallback ( final int number, final String text ) {
		super ( );
		this.kind = 0;
		this.number = number;
		this.target = text;
	}

	public JsonUpdateCallback ( final Object target, final int number, final int kind ) {
		super ( );

		this.kind = kind;
		this.target = target;
		this.number = number;
	}

	@Override
	public final Object invoke ( final Object value ) {
		try {
			final int kind = this.kind;
			if ( kind == 0 ) {
				// value is the root JSON object; the line's start i and end f are read as numbers.
				final JSONObject linea = ((JSONObject) value).getJSONArray("lineas").getJSONObject(this.number);
				final double start = linea.getDouble("i");
				final double end = linea.getDouble("f");
				final Pattern pattern = Pattern.compile("\\s+");
				final CharSequence text = (String) this.target;
				final Matcher matcher = pattern.matcher(text);
				List words;
				// Splits on runs of whitespace, and text without whitespace becomes one word.
				// Leading whitespace would give an empty first word, which LyricLineEditListener
				// avoids by trimming.
				if ( !matcher.find() ) {
					words = Collections.singletonList(text.toString());
				} else {
					final ArrayList parts = new ArrayList(10);
					int from = 0;
					do {
						parts.add(text.subSequence(from, matcher.start()).toString());
						from = matcher.end();
					} while ( matcher.find() );
					parts.add(text.subSequence(from, text.length()).toString());
					words = parts;
				}
				// Each word gets an equal share of the line's time: a line from 10.0 to 12.0 with
				// "a b" gives step 1.0 and w = [[10,11,"a"],[11,12,"b"]]. words always has at
				// least one entry, so the division never divides by zero.
				final double step = (end - start) / words.size();
				linea.put("t", text);
				final ArrayList timed = new ArrayList(words.size());
				int i = 0;
				for ( final Object item : words ) {
					final String word = (String) item;
					timed.add(new JSONArray(Arrays.asList(Double.valueOf(i * step + start), Double.valueOf((i + 1) * step + start), word)));
					i++;
				}
				linea.put("w", new JSONArray(timed));
				return Unit.INSTANCE;
			} else if ( kind == 1 ) {
				final int count = (Integer) value;
				// value is the number of tracks ready so far, e.g. 3 ready out of 5 gives "Bajando
				// pistas… 3/5".
				final String message = "Bajando pistas… " + count + "/" + this.number;
				SeparationManager.update((String) this.target, message, null);
				return Unit.INSTANCE;
			} else {
				final int percent = (Integer) value;
				final MultiTrackPlayer mixer = (MultiTrackPlayer) this.target;
				// Clamps the volume to 0–1: 40 gives 0.4, 150 gives 1.0 and -5 gives 0.0.
				final float volume = Math.min(Math.max(percent / 100.0F, 0.0F), 1.0F);
				mixer.volumes[this.number] = volume;
				// applyVolumes reapplies every track, so solo and mute still decide which tracks
				// are heard.
				mixer.applyVolumes();
				return Unit.INSTANCE;
			}
		} catch ( Throwable thrown ) {
			throw rethrow ( thrown );
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow ( final Throwable thrown ) throws T {
		throw (T) thrown;
	}
}
