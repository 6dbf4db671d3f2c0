/*
 * Holds a CueQueue with the latest cue and builder in volatile fields.
 */
package app.subtitle;

public final class SubtitleState {
    public final CueQueue queue;
    public volatile V1.m_2 builder;
    public volatile V1.i_2 lastCue;

    public SubtitleState(CueQueue cueQueue) {
        this.queue = cueQueue;
    }
}
