/*
 * Holds a place in the separation queue as a value: instances are equal when posicion matches and
 * are hashed on it. It serves both as a SeparationResult and as an EstadoSeparador.EnCola.
 */
package app.recording;

public final class QueuePosition implements SeparationResult, EstadoSeparador.EnCola {
	public final int posicion;

	public QueuePosition ( final int posicion ) {
		super ( );
		this.posicion = posicion;
	}

	/** The place in the queue, read from Kotlin as {@code posicion}. */
	public int getPosicion ( ) {
		return this.posicion;
	}

	public boolean equals ( final Object other ) {
		if ( this == other ) {
			return true;
		}
		if ( ! ( other instanceof QueuePosition ) ) {
			return false;
		}
		final QueuePosition enCola = (QueuePosition) other;
		if ( this.posicion != enCola.posicion ) {
			return false;
		}
		return true;
	}

	public int hashCode ( ) {
		return Integer.hashCode ( this.posicion );
	}

	public String toString ( ) {
		// Prints as EnCola(posicion=3) for position 3.
		return "EnCola(posicion=" + this.posicion + ")";
	}
}
