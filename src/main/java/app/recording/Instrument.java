/*
 * Instrument choices, each holding the short label given at declaration.
 */
package app.recording;

public enum Instrument {
    NADA("no"),
    GUITARRA("guitarra"),
    PIANO("piano");

    public final String label;

    Instrument(String label) {
        this.label = label;
    }
}
