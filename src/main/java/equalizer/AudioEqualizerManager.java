package equalizer;

/**
 * audio.AudioEqualizerManager under the package the sign-in screen's binding code imports it
 * from (the build this was recovered from had merged the view lookup into an unrelated helper).
 */
public final class AudioEqualizerManager extends audio.AudioEqualizerManager {
    private AudioEqualizerManager() {
    }
}
