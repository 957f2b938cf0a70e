/*
 * Tests the home screen and holds the helpers that the other test classes import. The helpers
 * write and read the URL list that the app keeps in Prefser under "mydata", and launch the
 * activity with the main looper run. They read the visible rows and check stop and start intents
 * for ServiceCopyPop. They also fill in the text dialogs and collect the crouton text shown over
 * the list. Each test then drives the add, edit, delete and service buttons and compares storage,
 * rows and service intents.
 */
package com.pelrevio.labs.urlpop;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.pwittchen.prefser.library.Prefser;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.pelrevio.labs.urlpop.objects.PopUrl;
import com.pelrevio.labs.urlpop.objects.PopUrlList;
import com.pelrevio.labs.urlpop.service.ServiceCopyPop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    static void store(String... labelsAndUrls) {
        PopUrlList list = new PopUrlList();
        // Arguments come in label, URL pairs; an odd count makes the last label read past the end
        // of the array. No arguments stores an empty list.
        for (int i = 0; i < labelsAndUrls.length; i += 2) {
            list.getPopUrls().add(new PopUrl(labelsAndUrls[i], labelsAndUrls[i + 1]));
        }
        // Replaces whatever was stored under the key the app reads its list from.
        new Prefser(RuntimeEnvironment.getApplication()).put("mydata", list);
    }

    static List<String> stored() {
        List<String> result = new ArrayList<String>();
        // The default is null, so the loop below throws when nothing has been stored yet; call it
        // only after a store or a change in the app.
        PopUrlList list = new Prefser(RuntimeEnvironment.getApplication()).get("mydata", PopUrlList.class, null);
        for (PopUrl popUrl : list.getPopUrls()) {
            // An empty label gives a string that starts with "|".
            result.add(popUrl.getLabel() + "|" + popUrl.getUrl());
        }
        return result;
    }

    static MainActivity launch(Intent intent) {
        // setup() runs the activity through create, start and resume, and visible() attaches its
        // window, so views are measured and laid out before tests read their positions or rows.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        idle();
        return activity;
    }

    static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static RecyclerView list(MainActivity activity) {
        // The list id belongs to a wrapper view; the rows live in the RecyclerView inside it.
        return ((SuperRecyclerView) activity.findViewById(R.id.list)).getRecyclerView();
    }

    static List<String> rows(MainActivity activity) {
        RecyclerView list = list(activity);
        List<String> result = new ArrayList<String>();
        // Only attached children are read, so the result holds the rows on screen, not every
        // adapter item.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            result.add(((TextView) row.findViewById(R.id.listlabel)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.listsublabel)).getText());
        }
        return result;
    }

    static void setReloadAuto(boolean on) {
        // commit() writes at once, so the activity launched next reads the new value.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("preferences_show_bubble_list_reload_auto", on).commit();
    }

    /** The next service started by name, passing over those that the ads SDK starts by action. */
    static Intent nextStartedService() {
        Intent started;
        // Each call removes the intents it reads from the shadow's queue. Intents with no
        // component are skipped, and null is returned once the queue runs dry.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null
                && started.getComponent() == null) {
        }
        return started;
    }

    /** Asserts that ServiceCopyPop was stopped and started once each since the last call, or not at all. */
    static void assertRestarted(boolean restarted) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Takes one stop from the queue, so each call looks only at what happened after the
        // previous one.
        Intent stopped = app.getNextStoppedService();
        assertEquals(restarted, stopped != null);
        Intent started = nextStartedService();
        assertEquals(restarted, started != null);
        // When no restart is expected, both values must be null: there was no stop and no start by
        // class name.
        if (restarted) {
            assertEquals(ServiceCopyPop.class.getName(), stopped.getComponent().getClassName());
            assertEquals(ServiceCopyPop.class.getName(), started.getComponent().getClassName());
        }
    }

    /** Opens the dialog behind the given view, checks its starting text, types the given text and presses OK. */
    static void answerDialog(View opener, String startsWith, String typed) {
        opener.performClick();
        idle();
        // The latest dialog is the one the click just opened; its custom view is expected to be
        // the text field.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = (EditText) shadowOf(dialog).getView();
        assertEquals(startsWith, input.getText().toString());
        input.setText(typed);
        // The positive button is the dialog's OK; the looper then runs what the app posted after
        // saving.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The texts shown in the list's frame now; the crouton among them is then left to go away. */
    static String crouton(MainActivity activity) {
        idle();
        // Row labels and URLs are left out, so the texts gathered are the others inside the list's
        // frame, such as a showing crouton.
        String shown = textIn(activity.findViewById(R.id.list), "");
        // Moves the looper's clock on two seconds and runs what falls due, so the crouton's
        // removal can run before the next check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return shown;
    }

    private static String textIn(View view, String found) {
        if (view instanceof TextView && view.getId() != R.id.listlabel && view.getId() != R.id.listsublabel) {
            // Texts are joined with no separator in depth-first order, which is why callers test
            // with contains.
            found += ((TextView) view).getText();
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                found = textIn(((android.view.ViewGroup) view).getChildAt(i), found);
            }
        }
        return found;
    }

    @Test
    public void homeListsTheStoredEntriesInOrder() {
        // An empty label is kept as an entry in its own right and shows as an empty first part.
        store("Mail", "mail.example.com", "", "news.example.com", "Docs", "docs.example.com");
        MainActivity activity = launch(null);
        assertEquals(Arrays.asList("Mail|mail.example.com", "|news.example.com", "Docs|docs.example.com"), rows(activity));
    }

    @Test
    public void addStoresTheTypedUrlAtTheEndAndIgnoresBlankInput() {
        MainActivity activity = launch(null);
        // Input of spaces only is dropped, and the key is not even written, which is what the next
        // line checks.
        answerDialog(activity.findViewById(R.id.fab), "", "   ");
        assertFalse(new Prefser(activity).contains("mydata"));
        answerDialog(activity.findViewById(R.id.fab), "", "first.example.com");
        answerDialog(activity.findViewById(R.id.fab), "", "second.example.com");
        assertEquals(Arrays.asList("|first.example.com", "|second.example.com"), stored());
        // Added entries go at the end, and the rows on screen match storage.
        assertEquals(stored(), rows(activity));
        // Automatic reload is off unless a test turns it on, so adding restarts nothing.
        assertRestarted(false);
    }

    @Test
    public void editLabelAndEditUrlStartWithTheStoredValueAndSaveTheChange() {
        store("Mail", "mail.example.com", "Docs", "docs.example.com");
        MainActivity activity = launch(null);
        View second = list(activity).getChildAt(1);
        answerDialog(second.findViewById(R.id.edit_label), "Docs", "Drive");
        // The row is looked up again after the first edit, since the list may rebind or replace
        // its row views when the data changes.
        second = list(activity).getChildAt(1);
        answerDialog(second.findViewById(R.id.edit_sub_lablel), "docs.example.com", "drive.example.com");
        assertEquals(Arrays.asList("Mail|mail.example.com", "Drive|drive.example.com"), stored());
        assertEquals(stored(), rows(activity));
    }

    @Test
    public void deleteRemovesTheRowAndTheStoredEntry() {
        store("Mail", "mail.example.com", "Docs", "docs.example.com", "News", "news.example.com");
        MainActivity activity = launch(null);
        // Deletes the middle entry, so the entries before and after it keep their order.
        list(activity).getChildAt(1).findViewById(R.id.delete).performClick();
        idle();
        assertEquals(Arrays.asList("Mail|mail.example.com", "News|news.example.com"), stored());
        assertEquals(stored(), rows(activity));
    }

    @Test
    public void withAutomaticReloadEachChangeRestartsTheService() {
        store("Mail", "mail.example.com", "Docs", "docs.example.com");
        setReloadAuto(true);
        MainActivity activity = launch(null);
        // Launching alone does not restart the service, even with automatic reload on.
        assertRestarted(false);
        answerDialog(activity.findViewById(R.id.fab), "", "news.example.com");
        assertRestarted(true);
        answerDialog(list(activity).getChildAt(0).findViewById(R.id.edit_label), "Mail", "Post");
        assertRestarted(true);
        answerDialog(list(activity).getChildAt(0).findViewById(R.id.edit_sub_lablel), "mail.example.com", "post.example.com");
        assertRestarted(true);
        list(activity).getChildAt(0).findViewById(R.id.delete).performClick();
        idle();
        // Add, label edit, URL edit and delete each give exactly one stop and one start.
        assertRestarted(true);
        // The new entry went to the end and the edited first entry was then deleted, which leaves
        // the untouched entry and the added one.
        assertEquals(Arrays.asList("Docs|docs.example.com", "|news.example.com"), stored());
    }

    @Test
    public void startStopAndReloadButtonsDriveTheServiceAndShowTheirCroutons() {
        MainActivity activity = launch(null);
        ShadowApplication app = shadowOf(activity.getApplication());
        activity.findViewById(R.id.start_service).performClick();
        // The start button starts the service by its class name.
        assertEquals(ServiceCopyPop.class.getName(), nextStartedService().getComponent().getClassName());
        assertTrue(crouton(activity).contains(activity.getString(R.string.started)));
        activity.findViewById(R.id.stop_service).performClick();
        assertEquals(ServiceCopyPop.class.getName(), app.getNextStoppedService().getComponent().getClassName());
        // The stop button stops the service and starts nothing.
        assertNull(nextStartedService());
        assertTrue(crouton(activity).contains(activity.getString(R.string.stopped)));
        activity.findViewById(R.id.cycle_service).performClick();
        // The reload button stops the service and starts it again, once each.
        assertRestarted(true);
        assertTrue(crouton(activity).contains(activity.getString(R.string.bubble_list_reloaded)));
    }
}
