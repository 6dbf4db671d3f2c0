/*
 * Checks that MainActivity with no signed-in user finishes itself and starts AuthActivity, and
 * that the screen then built shows a button reading "Crear cuenta" and a visible field.
 */
package com.lorvevik.app.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void withoutSessionTheSignInScreenOpens() {
        // No account is signed up first, so the activity starts without a session.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(main.isFinishing());
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());

        AuthActivity auth = Robolectric.buildActivity(AuthActivity.class, next).setup().get();
        assertEquals("Crear cuenta", ((TextView) auth.findViewById(0x7f0a006d)).getText().toString());
        assertEquals(View.VISIBLE, auth.findViewById(0x7f0a00df).getVisibility());
    }
}
