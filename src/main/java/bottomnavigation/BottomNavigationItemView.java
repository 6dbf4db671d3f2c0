/*
 * Bottom navigation item that only supplies v2.c_2 with fixed resource ids for its item layout and
 * its default margin.
 */
package bottomnavigation;

import android.content.Context;

public final class BottomNavigationItemView extends v2.c_2 {
    @Override
    public int getItemDefaultMarginResId() {
        return 2131165288;
    }

    @Override
    public int getItemLayoutResId() {
        return 2131558432;
    }

    public BottomNavigationItemView(Context context) {
        super(context);
    }
}
