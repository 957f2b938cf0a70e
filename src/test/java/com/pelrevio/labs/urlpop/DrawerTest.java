/*
 * Tests the two drawer sections, Home and Settings. They check that switching sections swaps the
 * fragment in the content container and the activity title. They also check that the home list is
 * rebuilt from storage on return, and that the settings screen shows each preference's default
 * tick. A tick changed there takes effect on the next change made on home.
 */
package com.pelrevio.labs.urlpop;

import android.app.Fragment;
import android.preference.CheckBoxPreference;
import android.view.Menu;

import com.pelrevio.labs.thecorelibrary.PreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

import java.util.Arrays;

import static com.pelrevio.labs.urlpop.HomeTest.answerDialog;
import static com.pelrevio.labs.urlpop.HomeTest.assertRestarted;
import static com.pelrevio.labs.urlpop.HomeTest.idle;
import static com.pelrevio.labs.urlpop.HomeTest.launch;
import static com.pelrevio.labs.urlpop.HomeTest.rows;
import static com.pelrevio.labs.urlpop.HomeTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Running the main looper first lets any pending fragment transaction be committed, so the
     * fragment found is the one now on screen.
     */
    private static Fragment shown(MainActivity activity) {
        idle();
        return activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void theAppOpensOnHomeAndSwitchesBetweenHomeAndSettings() {
        store("Docs", "docs.example.com", "News", "news.example.com");
        MainActivity activity = launch(null);
        // The activity fills this test menu as it would its real one, so the sections can be read
        // by index and clicked by item id.
        Menu sections = new RoboMenu(activity);
        activity.onCreateOptionsMenu(sections);
        assertEquals("Home", sections.getItem(0).getTitle());
        assertEquals("Settings", sections.getItem(1).getTitle());
        assertTrue(shown(activity) instanceof FragmentHome);
        assertEquals("Home", activity.getTitle());

        // Clicking the second item by its id opens Settings; it is the same path a tap in the menu
        // takes.
        shadowOf(activity).clickMenuItem(sections.getItem(1).getItemId());
        assertTrue(shown(activity) instanceof PreferencesFragment);
        assertEquals("Settings", activity.getTitle());

        shadowOf(activity).clickMenuItem(sections.getItem(0).getItemId());
        assertTrue(shown(activity) instanceof FragmentHome);
        // Coming back to Home builds the list again, and the rows show the stored entries in their
        // stored order.
        assertEquals(Arrays.asList("Docs|docs.example.com", "News|news.example.com"), rows(activity));
    }

    @Test
    public void homeSettingsButtonShowsThePreferencesWhoseTicksChangeWhatHomeDoesNext() {
        MainActivity activity = launch(null);
        activity.findViewById(R.id.settings).performClick();
        PreferencesFragment settings = (PreferencesFragment) shown(activity);
        assertEquals("Settings", activity.getTitle());
        // Passing the key as the assertion message makes a failure name the preference whose
        // default is wrong.
        String[] offByDefault = {"preferences_show_bubble_list_reload_auto", "preferences_bubble_drag_right",
                "preferences_show_bubble_list_wide", "preferences_show_bubble_list_animation_from_top"};
        String[] onByDefault = {"preferences_bubble_is_list_modal", "preferences_show_bubble_list_animation",
                "preferences_bubble_list_can_open_intent", "preferences_show_all_toasts"};
        for (String key : offByDefault) {
            assertEquals(key, false, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
        }
        for (String key : onByDefault) {
            assertEquals(key, true, ((CheckBoxPreference) settings.findPreference(key)).isChecked());
        }

        ((CheckBoxPreference) settings.findPreference("preferences_show_bubble_list_reload_auto")).setChecked(true);
        // Clicks the menu item whose id is 0. shown() is called only to run the queued switch, and
        // its result is not used.
        shadowOf(activity).clickMenuItem(0);
        shown(activity);
        // Ticking the box restarts nothing by itself; the new setting is only read when an entry
        // changes.
        assertRestarted(false);
        // Adding an entry with automatic reload now on makes the service stop and start.
        answerDialog(activity.findViewById(R.id.fab), "", "docs.example.com");
        assertRestarted(true);
    }
}
