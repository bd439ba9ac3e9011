package com.galreza.stumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galreza.stumblr.net.Session;
import com.galreza.stumblr.sync.RegistrationHelper;
import com.lorverio.jtumblr.JTumblr;
import com.lorverio.jtumblr.User;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Test helpers: background work under Robolectric, started activities, signing in and linking. */
public final class Robo {

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Forgets the user, device and transfer list that Session keeps across tests, as a fresh process has them. */
    public static void reset() {
        Session.logout(app());
        Session.unlink(app());
        Session.backStack.clear();
        // Cleared by field name, so renaming the field in Session fails only at run time.
        ReflectionHelpers.setStaticField(Session.class, "transferListAdapter", null);
    }

    /** Idles the main looper until the condition holds; fails after 30 s. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 30 000 ms from now. The condition is checked before the deadline, so a
        // condition that becomes true on the last idle still passes.
        long end = System.currentTimeMillis() + 30000;
        while (true) {
            // Idling runs what background tasks posted to the main thread. Without it, results
            // never reach the views the condition reads.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            try {
                // A 20 ms pause lets background threads make progress between checks instead of
                // spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked so callers need no throws clause.
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity the app started last, of the given class; null when none was started. */
    public static Intent started(Class<? extends Activity> type) {
        // This removes the intent from Robolectric's queue, so a second call returns the next
        // started activity.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertNotNull("no activity started, expected " + type.getSimpleName(), intent);
        // Full class names are compared, so a subclass of the expected activity fails.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the activity the app started last, of the given class, and takes it to resumed. */
    public static <T extends Activity> T follow(Class<T> type) {
        // setup() takes the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** Signs in a stand-in Tumblr user the way XauthLogin does. */
    public static User login(String name, String password) throws Exception {
        User user = JTumblr.instance.login(name, password);
        Session.save(app(), user);
        return user;
    }

    /** Links this device to a stand-in cloud account the way SyncIntro's RegisterTask does. */
    public static void link(String name, String password) throws Exception {
        RegistrationHelper helper = new RegistrationHelper(app());
        // On refusal, the helper's status and message go into the failure text.
        if (!helper.register(name, password)) {
            fail("link: " + helper.getStatus() + " " + helper.getMessage());
        }
    }
}
