/*
 * Checks under Robolectric that the app runs its own application class with a built component, and
 * that the login screen then shows both input fields and both buttons.
 */
package com.cynoro.cynoro2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.cynoro.cynoro2.ui.login.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnTheLoginScreen() {
        // This fails if the manifest names another application class.
        assertTrue(RuntimeEnvironment.getApplication() instanceof CynoroApplication);
        assertNotNull(((CynoroApplication) RuntimeEnvironment.getApplication()).getComponent());

        // setup takes the activity through create, start and resume, so the views checked below
        // belong to a screen that is showing.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText username = login.findViewById(R.id.username);
        EditText security = login.findViewById(R.id.security);
        assertEquals(View.VISIBLE, username.getVisibility());
        assertEquals(View.VISIBLE, security.getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login).getVisibility());
        assertEquals(View.VISIBLE, login.findViewById(R.id.join).getVisibility());
    }
}
