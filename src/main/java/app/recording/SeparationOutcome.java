package app.recording;

/**
 * En qué terminó una separación pedida con SeparationManager.obtainSeparation: SuccessResult
 * (id y pistas) o FailedResult (texto del error para el usuario).
 */
public interface SeparationOutcome {
}
