package app.ui.fragments;

import db.downloads.DownloadsDatabase;
import core.Unit;
import functions.Action;
import util.PracticeDialogBuilder;

/**
 * The kind value picks one of three callbacks and fixes what receiver and argument must be. A
 * mismatch throws ClassCastException at invoke time.
 */
public final class DelegatingAction implements Action {
    public final int kind;
    public final Object receiver;
    public final Object argument;

    public DelegatingAction(Object obj, int i, Object obj2) {
        this.kind = i;
        this.receiver = obj;
        this.argument = obj2;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                ((DownloadsFragment) this.receiver).loadDownloads((DownloadsDatabase) this.argument);
                return Unit.INSTANCE;
            case 1:
                ((LibraryFragment) this.receiver).currentFilter = (String) this.argument;
                ((LibraryFragment) this.receiver).loadVersionInfo();
                return Unit.INSTANCE;
            default:
                // Any other kind runs receiver first if it is present. The dialog in argument is
                // dismissed in every case, even when receiver is null.
                Action action = (Action) this.receiver;
                if (action != null) {
                    action.invoke();
                }
                ((PracticeDialogBuilder) this.argument).dismiss();
                return Unit.INSTANCE;
        }
    }
}
