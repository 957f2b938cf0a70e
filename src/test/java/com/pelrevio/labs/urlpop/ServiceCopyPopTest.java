/*
 * Tests the bubble that ServiceCopyPop puts on screen. Creating the service adds one view to the
 * window manager, and destroying it removes that view. A tap on the bubble opens a ListPopupWindow
 * of the stored entries, whose width, modality and animation follow the preferences. A tap on an
 * entry opens the URL or copies it. Dragging moves the bubble window. With the drag-right
 * preference on, a drag stops the service and leaves a notification that starts it again. A launch
 * extra on the main activity also starts the service.
 */
package com.pelrevio.labs.urlpop;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListPopupWindow;
import android.widget.TextView;

import com.pelrevio.labs.urlpop.service.ServiceCopyPop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static com.pelrevio.labs.urlpop.HomeTest.idle;
import static com.pelrevio.labs.urlpop.HomeTest.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ServiceCopyPopTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Robolectric's shadow of this window manager records the views added through it, which is how
     * the tests find the bubble.
     */
    private final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    private final Display display = windowManager.getDefaultDisplay();

    /**
     * commit() writes at once, so the next tap reads the new value.
     */
    private static void set(String key, boolean value) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
    }

    private List<View> windows() {
        // These are the views added and not yet removed; the bubble is the first.
        return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
    }

    private ListPopupWindow tapBubble(View bubble) {
        bubble.performClick();
        // The popup is read right after the click, without running the looper, so it has to be
        // created during the click itself.
        return ShadowListPopupWindow.getLatestListPopupWindow();
    }

    private static String row(ListPopupWindow popup, int position) {
        // Builds a row straight from the adapter rather than from the popup's list, which may not
        // be laid out.
        View row = popup.getListView().getAdapter().getView(position, null, popup.getListView());
        // The result joins the row's two texts; going by the expectations below, the first is the
        // label's capitalised first letter and the second is the label, or the URL when the label
        // is empty.
        return ((TextView) row.findViewById(R.id.textViewDrawable)).getText() + "|" + ((TextView) row.findViewById(R.id.textView1)).getText();
    }

    // The bubble's window follows the finger, so the touch stays inside the view wherever x is on screen.
    private static void touch(View bubble, int action, int x) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, 10, 0);
        // Shifts only the view-relative x back to 0, so the view sees a touch inside itself while
        // the raw x, which the bubble follows, stays at x.
        event.offsetLocation(-x, 0);
        bubble.dispatchTouchEvent(event);
    }

    @Test
    public void theBubbleShowsNearTheBottomUntilTheServiceStops() {
        ServiceController<ServiceCopyPop> service = Robolectric.buildService(ServiceCopyPop.class).create();
        // Creating the service adds exactly one window.
        assertEquals(1, windows().size());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) windows().get(0).getLayoutParams();
        // The bubble starts with its y at the display height less 400.
        assertEquals(display.getHeight() - 400, params.y);
        service.destroy();
        // Destroying the service takes the bubble window away again.
        assertTrue(windows().isEmpty());
    }

    @Test
    public void tappingTheBubbleListsTheStoredEntriesAsThePreferencesSay() {
        store("docs", "docs.example.com", "", "news.example.com");
        ServiceController<ServiceCopyPop> service = Robolectric.buildService(ServiceCopyPop.class).create();
        ListPopupWindow popup = tapBubble(windows().get(0));
        assertEquals(2, popup.getListView().getAdapter().getCount());
        assertEquals("D|docs", row(popup, 0));
        // "docs" gets the letter D, and the entry with no label shows its URL as its text.
        assertEquals("|news.example.com", row(popup, 1));
        // The default width is the display width divided by 1.8 and truncated, so a 480 px display
        // gives 266.
        assertEquals((int) (display.getWidth() / 1.8), popup.getWidth());
        assertTrue(popup.isModal());
        // By default the popup is modal and slides in from the bottom.
        assertEquals(R.style.PopupAnimationBottom, popup.getAnimationStyle());

        set("preferences_show_bubble_list_wide", true);
        set("preferences_bubble_is_list_modal", false);
        set("preferences_show_bubble_list_animation_from_top", true);
        // The preferences are read on each tap, so dismissing and tapping again picks up the three
        // changes; on a 480 px display the wide width is 342.
        popup.dismiss();
        popup = tapBubble(windows().get(0));
        assertEquals((int) (display.getWidth() / 1.4), popup.getWidth());
        assertFalse(popup.isModal());
        assertEquals(R.style.PopupAnimationTop, popup.getAnimationStyle());

        // Reload: a new start reads the list as it is stored now.
        store("docs", "docs.example.com");
        popup.dismiss();
        service.destroy();
        // A fresh service reads the list as it is stored now, so only the single remaining entry
        // is shown.
        Robolectric.buildService(ServiceCopyPop.class).create();
        assertEquals(1, tapBubble(windows().get(0)).getListView().getAdapter().getCount());
    }

    @Test
    public void tappingAnEntryOpensItOrCopiesIt() {
        // The three entries cover a URL with no scheme, one with a scheme, and one that cannot be
        // opened.
        store("docs", "docs.example.com", "secure", "https://secure.example.com", "broken", "http:broken");
        Robolectric.buildService(ServiceCopyPop.class).create();
        View bubble = windows().get(0);
        tapBubble(bubble).performItemClick(0);
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://docs.example.com", opened.getDataString());
        tapBubble(bubble).performItemClick(1);
        // A URL that already has a scheme is opened as it is stored.
        assertEquals("https://secure.example.com", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        tapBubble(bubble).performItemClick(2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // The broken entry starts no activity and shows an error toast instead.
        assertEquals("Oops. This URL appears to be invalid", ShadowToast.getTextOfLatestToast());

        set("preferences_bubble_list_can_open_intent", false);
        // With opening turned off, a tap copies the stored URL and shows a toast.
        tapBubble(bubble).performItemClick(1);
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("https://secure.example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        set("preferences_show_all_toasts", false);
        // Clearing the recorded toasts lets the null check below prove that no toast was shown.
        ShadowToast.reset();
        tapBubble(bubble).performItemClick(0);
        // The copy is the stored text with no scheme added, and with toasts off nothing is shown.
        assertEquals("docs.example.com", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void draggingMovesTheBubbleAndPastTheRightHidesItInANotification() {
        ServiceController<ServiceCopyPop> service = Robolectric.buildService(ServiceCopyPop.class).create();
        View bubble = windows().get(0);
        // The test reads x from this same object after each move, so the service has to change
        // these params in place.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) bubble.getLayoutParams();
        int farRight = display.getWidth() - 10;
        touch(bubble, MotionEvent.ACTION_DOWN, 0);
        touch(bubble, MotionEvent.ACTION_MOVE, 50);
        // After a press at raw x 0, params.x follows the finger's raw x.
        assertEquals(50, params.x);
        touch(bubble, MotionEvent.ACTION_MOVE, farRight);
        assertEquals(farRight, params.x);
        touch(bubble, MotionEvent.ACTION_UP, farRight);
        idle();
        // A press that moved counts as a drag and opens no list on release.
        assertNull("a drag opens no list", ShadowListPopupWindow.getLatestListPopupWindow());
        touch(bubble, MotionEvent.ACTION_DOWN, farRight);
        touch(bubble, MotionEvent.ACTION_UP, farRight);
        idle();
        // A press and release without a move counts as a tap and opens the list.
        assertNotNull("a tap opens the list", ShadowListPopupWindow.getLatestListPopupWindow());
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        // With the preference off, even the far right edge neither hides the bubble nor stops the
        // service.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());

        set("preferences_bubble_drag_right", true);
        touch(bubble, MotionEvent.ACTION_DOWN, 0);
        // With the preference on, this short move already posts the notification and makes the
        // service stop itself.
        touch(bubble, MotionEvent.ACTION_MOVE, 10);
        Notification notification = shadowOf(notifications).getNotification(ServiceCopyPop.ID_NOTIFICATION);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        Intent again = shadowOf(notification.contentIntent).getSavedIntent();
        assertTrue(shadowOf(notification.contentIntent).isService());
        // The notification's content intent starts ServiceCopyPop as a service, so tapping the
        // notification brings the bubble back.
        assertEquals(ServiceCopyPop.class.getName(), again.getComponent().getClassName());
    }

    @Test
    public void launchingWithLaunchYesStartsTheService() {
        // A main intent with the extra LAUNCH set to YES makes the activity start the service as
        // it opens.
        HomeTest.launch(new Intent(Intent.ACTION_MAIN).putExtra("LAUNCH", "YES"));
        assertEquals(ServiceCopyPop.class.getName(), HomeTest.nextStartedService().getComponent().getClassName());
    }
}
