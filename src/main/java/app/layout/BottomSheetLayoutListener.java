/*
 * Reacts to layout changes by keeping the target's badge in step with its anchor view. The kind
 * given at construction chooses which target type is expected and how it is handled.
 */
package app.layout;

import android.graphics.Rect;
import android.view.View;

import com.google.android.material.bottomappbar.BottomAppBar;

import g2.a_2;

import v2.c_2;

/**
 * Kind 0 expects a BottomAppBar.Behavior target. Any other kind expects a bottomnavigation.BottomNavigationItemView target, and a
 * mismatch throws ClassCastException.
 */
public final class BottomSheetLayoutListener implements View.OnLayoutChangeListener {
    public final int kind;
    public final Object target;

    public BottomSheetLayoutListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        switch (this.kind) {
            case 0:
                ((BottomAppBar.Behavior) this.target).getClass();
                throw null;
            default:
                c_2 itemView = (bottomnavigation.BottomNavigationItemView) this.target;
                View view2 = itemView.A;
                // 0 is View.VISIBLE, so while the anchor is hidden or gone the badge bounds are
                // left unchanged.
                if (view2.getVisibility() == 0) {
                    a_2 badge = itemView.S_3;
                    if (badge != null) {
                        // Keep the badge aligned with the visible anchor view.
                        Rect rect = new Rect();
                        // getDrawingRect gives the anchor's visible area in its own coordinates,
                        // from 0,0 to its width and height when it is not scrolled.
                        view2.getDrawingRect(rect);
                        badge.setBounds(rect);
                        badge.i(view2, null);
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
