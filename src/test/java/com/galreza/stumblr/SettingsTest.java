/*
 * Checks that tapping the "tumblr.xauth" check box on the Settings screen stores false in the
 * shared settings, and that SyncIntro's Tumblr sign-in then starts TumblrLogin. The tap goes
 * through the preference list's item click, so the value is stored by the preference's own click
 * handling.
 */
package com.galreza.stumblr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListAdapter;

import com.galreza.stumblr.net.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J28: a preference changed on the Settings screen lands in "settings" and changes what the code does. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void signInPreferenceChangesTheLoginScreen() {
        Session.logout(RuntimeEnvironment.getApplication());
        Settings settings = Robolectric.setupActivity(Settings.class);
        Preference xauth = settings.findPreference("tumblr.xauth");
        // No value has been stored yet here, so the box shows the preference's default.
        assertTrue(((CheckBoxPreference) xauth).isChecked()); // the default the code reads

        // The root adapter lists the screen's preferences in order; the loop finds the row holding
        // the check box and clicks it at that index, as a tap would.
        ListAdapter items = settings.getPreferenceScreen().getRootAdapter();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getItem(i) == xauth) {
                settings.getListView().performItemClick(null, i, i);
            }
        }
        // The default true means a missing key would also fail this check.
        assertFalse(Session.getSettings(settings).getBoolean("tumblr.xauth", true));

        SyncIntro screen = Robolectric.setupActivity(SyncIntro.class);
        // With the preference now off, showTumblr starts TumblrLogin.
        screen.showTumblr();
        assertEquals(TumblrLogin.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
