package equalizer;

/**
 * audio.AudioEqualizerManager under the package the sign-in screen's binding code imports it
 * from, for its view lookup (findChild).
 */
public final class AudioEqualizerManager extends audio.AudioEqualizerManager {
    private AudioEqualizerManager() {
    }
}
