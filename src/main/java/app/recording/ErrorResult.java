/*
 * Holds a failure code and behaves as a value: two instances are equal when their codes are equal.
 * It serves both as a SeparationResult and as an EstadoSeparador.Fallo.
 */
package app.recording;

import kotlin.jvm.internal.Intrinsics;

public final class ErrorResult implements SeparationResult, EstadoSeparador.Fallo {
	public final String codigo;

	public ErrorResult ( final String codigo ) {
		super ( );
		this.codigo = codigo;
	}

	/** The code, read from Kotlin as {@code code}. */
	public String getCode ( ) {
		return this.codigo;
	}

	public boolean equals ( final Object other ) {
		if ( this == other ) {
			return true;
		}
		if ( ! ( other instanceof ErrorResult ) ) {
			return false;
		}
		final ErrorResult error = (ErrorResult) other;
		if ( ! Intrinsics.areEqual ( this.codigo, error.codigo ) ) {
			return false;
		}
		return true;
	}

	public int hashCode ( ) {
		return this.codigo.hashCode ( );
	}

	public String toString ( ) {
		// Prints in the form Error(codigo=...), e.g. Error(codigo=sesion_invalida).
		return "Error(codigo=" + this.codigo + ")";
	}
}
