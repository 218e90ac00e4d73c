/*
 * Starts SplashActivity with the server running, then waits for each screen to start the next,
 * builds that activity from the captured intent and prints its texts. The loop ends when
 * nextStarted gives null after its wait, so the last screen costs about ten seconds.
 */
package galnerel.sdknew;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import standin.Screens;
import standin.StandInServer;

/**
 * The start command (see README), not a test: launches the LAUNCHER activity with the stand-in
 * server running, and prints each screen it reaches until one waits for the user.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        StandInServer server = new StandInServer();
        server.pointAppHere();
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        print(screen);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        for (Intent next; (next = Screens.nextStarted(screen)) != null; ) {
            // The class named by the intent is loaded by name, and asSubclass throws if it is not
            // an Activity.
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // Passing the intent on gives the new screen its extras.
            screen = Robolectric.buildActivity(type, next).setup().get();
            print(screen);
        }
        System.out.println("(" + screen.getClass().getSimpleName() + " waits for the user)");
        server.stop();
    }

    private static void print(Activity screen) {
        System.out.println("== " + screen.getClass().getName());
        for (String text : Screens.texts(screen.getWindow().getDecorView())) {
            // Runs of whitespace collapse to one space, and any text longer than 100 characters is
            // cut with "..." appended.
            text = text.replaceAll("\\s+", " ").trim();
            System.out.println("   " + (text.length() > 100 ? text.substring(0, 100) + "..." : text));
        }
    }
}
