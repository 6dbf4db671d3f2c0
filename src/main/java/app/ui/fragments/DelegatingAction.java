package app.ui.fragments;

import db.downloads.DownloadsDatabase;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import util.PracticeDialogBuilder;

/**
 * The kind value picks one of three callbacks and fixes what receiver and argument must be. A
 * mismatch throws ClassCastException at invoke time.
 */
public final class DelegatingAction implements Function0 {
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
                ((LibraryFragment) this.receiver).reloadLibrary();
                return Unit.INSTANCE;
            default:
                // Any other kind runs receiver first if it is present. The dialog in argument is
                // then refreshed to show the new values, even when receiver is null.
                Function0 action = (Function0) this.receiver;
                if (action != null) {
                    action.invoke();
                }
                ((PracticeDialogBuilder) this.argument).refresh();
                return Unit.INSTANCE;
        }
    }
}
