package app.recording;

import java.util.List;

/**
 * En qué terminó una separación pedida con SeparationManager.obtainSeparation: SuccessResult
 * (id y pistas) o FailedResult (texto del error para el usuario). SeparationManager.kt calls this
 * type SeparationResult and builds its values with Listo and Fallo.
 */
public interface SeparationOutcome {

    /** The separation is ready: the song's id and its stem files. */
    static SuccessResult Listo(String id, List pistas) {
        return new SuccessResult(id, pistas);
    }

    /** The separation failed, with the text to show the user. */
    static FailedResult Fallo(String texto) {
        return new FailedResult(texto);
    }
}
