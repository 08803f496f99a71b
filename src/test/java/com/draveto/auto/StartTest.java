package com.draveto.auto;

import android.content.Intent;

import com.draveto.auto.main.ui.activity.IndexActivity;
import com.draveto.auto.main.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void freshInstallOpensLogin() {
        // The runner builds the manifest's own Application, so this checks that it is InitApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof InitApp);
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class).setup().get();
        Intent next = shadowOf(index).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // On a fresh install the index screen forwards to login and closes itself.
        assertTrue(index.isFinishing());

        // Login is built from the forwarded intent so that any extras it carries reach it.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(android.R.id.content));
    }
}
