package app.ui.fragments;

import android.view.View;

import functions.Action;

/**
 * Both kind values invoke the same action, which must not be null.
 */
public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final Action action;

    public ClickActionListener(Action action, int i) {
        this.kind = i;
        this.action = action;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                this.action.invoke();
                return;
            default:
                this.action.invoke();
                return;
        }
    }
}
