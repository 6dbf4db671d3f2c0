package app.playback;

/** Called once when the song of a player reaches its end. */
public interface FinishListener {
    void finish();
}
