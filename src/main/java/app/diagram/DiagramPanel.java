package app.diagram;

import android.content.Context;

import app.recording.DiagramView;
import app.recording.Instrument;

/** The chord diagram of the mixer panel: its view and the instrument it is drawn for. */
public final class DiagramPanel {
    public Context context;
    public Instrument mode;
    public DiagramView view;
}
