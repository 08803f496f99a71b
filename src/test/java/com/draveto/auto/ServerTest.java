package com.draveto.auto;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Bundle;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TestName;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * A test against its own stub server, started before each test and stopped after it. With -Dscreens.all=true (and
 * the class under @GraphicsMode NATIVE) each screen still open at the end, and the dialog on top, are saved as PNGs.
 */
public abstract class ServerTest {
    protected StubServer server;
    @Rule public TestName testName = new TestName();
    private final List<Activity> opened = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = TestApp.startServer();
        // The callback is registered only when screens.all is true; otherwise opened stays empty
        // and stopServer saves nothing, not even the dialog.
        if (Boolean.getBoolean("screens.all")) {
            RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                // Activities are kept in creation order, and that order gives the index in each
                // file name.
                public void onActivityCreated(Activity a, Bundle b) { opened.add(a); }
                public void onActivityStarted(Activity a) {}
                public void onActivityResumed(Activity a) {}
                public void onActivityPaused(Activity a) {}
                public void onActivityStopped(Activity a) {}
                public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                public void onActivityDestroyed(Activity a) {}
            });
        }
    }

    @After
    public void stopServer() throws Exception {
        try {
            // For example,
            // "ServiceOrderTest-dispatchHandsTheServiceToTheTickedMechanic-0-MainActivity.png".
            String prefix = getClass().getSimpleName() + "-" + testName.getMethodName() + "-";
            // The index still counts destroyed activities, so the saved numbers can have gaps.
            for (int i = 0; i < opened.size(); i++) {
                Activity a = opened.get(i);
                if (!a.isDestroyed()) Screens.save(a, prefix + i + "-" + a.getClass().getSimpleName());
            }
            Dialog dialog = TestApp.shownDialog();
            if (!opened.isEmpty() && dialog != null) Screens.save(dialog, prefix + "dialog");
        } finally {
            server.stop();
        }
    }
}
