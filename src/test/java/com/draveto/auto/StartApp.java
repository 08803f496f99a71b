package com.draveto.auto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.draveto.auto.main.ui.activity.IndexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the stub server on loopback, then the app from its launcher with its own Application,
 * following each screen it opens and saving a PNG of each under target/screens/.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is started outside the try so that stop in the finally only runs once it is
        // up.
        StubServer server = new StubServer().start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // the server setting the About screen writes: the boss server the login asks for the shop list
            context.getSharedPreferences("smart_pref", Context.MODE_PRIVATE).edit()
                    .putString("boss_url", server.url()).commit();
            // the chat's base address has no setting: the chat stand-in's
            ApiPaths.autoApiBaseUrl = server.chatRoutes.chat.url();
            Intent intent = new Intent(context, IndexActivity.class);
            // The walk ends when a screen starts nothing more, or after 10 screens, which bounds
            // screens that keep opening one another.
            for (int screen = 1; intent != null && screen <= 10; screen++) {
                // The component's class name is loaded because the walk only follows explicit
                // intents; an intent with no component would throw here.
                Activity activity = Robolectric.buildActivity(
                        Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                        .setup().get();
                ShadowLooper.idleMainLooper();
                String name = screen + "-" + activity.getClass().getSimpleName();
                // A screen that finished while being set up is not captured, as happens with a
                // screen that forwards to another and closes.
                File png = activity.isFinishing() ? null : Screens.save(activity, name);
                System.out.println("screen " + name + (png == null ? " (no window)" : " -> " + png));
                // This is null when the screen started nothing, which ends the loop.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }
}
