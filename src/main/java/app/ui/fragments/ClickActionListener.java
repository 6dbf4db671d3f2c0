/*
 * Adapts a no-argument function to a view click listener: each click invokes action once, and the
 * clicked view is ignored.
 */
package app.ui.fragments;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickActionListener implements View.OnClickListener {
    /**
     * Picks the switch branch in onClick; every branch runs the same call, so any int works.
     */
    public final int kind;
    public final Function0 action;

    public ClickActionListener(Function0 action, int i) {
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
