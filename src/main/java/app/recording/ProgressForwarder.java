package app.recording;

import com.lorvevik.app.separar.SeparadorActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;


/**
 * Recibe un entero de progreso: tipo 0 actualiza la etapa de subida de la canción;
 * otro tipo lo pasa a {@link MultiTrackPlayer#seekAll(int)}.
 */
public final class ProgressForwarder implements Function1 {
    public final Object target;
    public final int kind;

    public ProgressForwarder(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        Unit unit = Unit.INSTANCE;
        Object target = this.target;
        int kind = this.kind;
        // The argument must be an Integer, otherwise the cast throws.
        int progress = (Integer) value;
        switch (kind) {
            // For kind 0 the target must be a String key. For every other kind it must be a
            // MultiTrackPlayer.
            case 0:
                String stage = "Subiendo canción… " + progress + " %";
                SeparationManager.update((String) target, stage, null);
                break;
            default:
                ((MultiTrackPlayer) target).seekAll(progress);
                break;
        }
        // The result is always Unit, so callers get no value back.
        return unit;
    }
}
