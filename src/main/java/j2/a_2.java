package j2;

import android.content.Context;

/**
 * Hands fixed layout and default margin resource ids to its superclass.
 */
public final class a_2 extends v2.c_2 {
    @Override
    public int getItemDefaultMarginResId() {
        return 2131165288;
    }

    @Override
    public int getItemLayoutResId() {
        return 2131558432;
    }

    public a_2(Context context) {
        super(context);
    }
}
