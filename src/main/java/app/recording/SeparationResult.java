package app.recording;

/**
 * What the separation service said of a song: QueuePosition, ErrorResult, Listo or Procesando.
 * The members build those values under the names SeparadorClient uses.
 */
public interface SeparationResult {

    SeparationResult Listo = app.recording.Listo.INSTANCE;

    SeparationResult Procesando = app.recording.Procesando.INSTANCE;

    static ErrorResult ErrorResult(String codigo) {
        return new ErrorResult(codigo);
    }

    static QueuePosition QueuePosition(int posicion) {
        return new QueuePosition(posicion);
    }
}
