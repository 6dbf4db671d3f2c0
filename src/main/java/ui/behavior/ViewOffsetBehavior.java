/*
 * Coordinator layout behavior that lays out a child through layoutChild, then records the child's
 * laid-out top and left in a helper created once per behavior.
 */
package ui.behavior;

import coordinator.LayoutBehavior;

import views.Metronome;

import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.datepicker.m_2;

import java.util.WeakHashMap;

public abstract class ViewOffsetBehavior extends LayoutBehavior {
    public m_2 offsetHelper;

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // Subclasses may override layoutChild; the base version calls the parent's q with the same
        // arguments.
        layoutChild(parent, child, layoutDirection);
        if (this.offsetHelper == null) {
            this.offsetHelper = new m_2(child);
        }
        m_2 offsetHelper = this.offsetHelper;
        View view = offsetHelper.n;
        offsetHelper.o = view.getTop();
        offsetHelper.p = view.getLeft();
        m_2 offsetHelper2 = this.offsetHelper;
        View view2 = offsetHelper2.n;
        int top = view2.getTop();
        m_2 helper = offsetHelper2;
        int i = 0;
        // The baseline was just set to the current top and left, so both corrections come out 0
        // and the child stays where layout placed it.
        int dy = i - (top - helper.o);
        WeakHashMap viewMap = Metronome.viewMap;
        view2.offsetTopAndBottom(dy);
        view2.offsetLeftAndRight(i - (view2.getLeft() - helper.p));
        return true;
    }

    public void layoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        parent.q(child, layoutDirection);
    }
}
