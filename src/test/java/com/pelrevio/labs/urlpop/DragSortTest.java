/*
 * Robolectric tests, on a 360 by 640 dp screen, of dragging rows in the home list. A press starts
 * a drag only from the label of a row and only after the sort button is pressed. One drop saves
 * the new order, ends sort mode and, with automatic reload on, restarts the service. Holding a row
 * past the bottom edge scrolls the list, so the row can be dropped beyond the rows first shown.
 */
package com.pelrevio.labs.urlpop;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import static com.pelrevio.labs.urlpop.HomeTest.assertRestarted;
import static com.pelrevio.labs.urlpop.HomeTest.crouton;
import static com.pelrevio.labs.urlpop.HomeTest.idle;
import static com.pelrevio.labs.urlpop.HomeTest.launch;
import static com.pelrevio.labs.urlpop.HomeTest.list;
import static com.pelrevio.labs.urlpop.HomeTest.rows;
import static com.pelrevio.labs.urlpop.HomeTest.setReloadAuto;
import static com.pelrevio.labs.urlpop.HomeTest.store;
import static com.pelrevio.labs.urlpop.HomeTest.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DragSortTest {
    /**
     * The stored order before any move, in the "label|url" form that stored() returns.
     */
    private static final List<String> FOUR = Arrays.asList("A|a.example.com", "B|b.example.com", "C|c.example.com", "D|d.example.com");

    /** Presses the middle of the given view in the list's first row and moves the finger by dy. */
    private static void drag(RecyclerView list, int viewId, int dy) {
        // Only the first row is ever pressed; viewId picks which of its views the finger lands on.
        View view = list.getChildAt(0).findViewById(viewId);
        Rect bounds = new Rect(0, 0, view.getWidth(), view.getHeight());
        // The events go to the list, so the view's bounds are turned into the list's coordinates
        // before its centre is pressed.
        list.offsetDescendantRectToMyCoords(view, bounds);
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_MOVE, bounds.centerX(), bounds.centerY() + dy, 0));
        // Runs the work queued during the move, such as posted scroll steps, before the finger is
        // lifted, so the drop sees the list where it ended up.
        idle();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY() + dy, 0));
        idle();
    }

    /** From the first row's middle to a quarter of a row below the third row's middle. */
    private static int belowThirdRow(RecyclerView list) {
        View first = list.getChildAt(0);
        View third = list.getChildAt(2);
        // Moving by this much puts the floating row's middle a quarter row past the third row's
        // middle. With rows 48 px tall at tops 0, 48 and 96, dy is 96 + 12 = 108, so the floating
        // row's middle is at 132. That is past the third row's middle at 120 but short of the
        // fourth's at 168, so the drop position is 2.
        return third.getTop() - first.getTop() + first.getHeight() / 4;
    }

    @Test
    public void sortButtonLetsTheFirstLabelBeDraggedBelowTheThirdRowOnce() {
        store("A", "a.example.com", "B", "b.example.com", "C", "c.example.com", "D", "d.example.com");
        setReloadAuto(true);
        MainActivity activity = launch(null);
        RecyclerView list = list(activity);
        drag(list, R.id.listlabel, belowThirdRow(list));
        // Before the sort button is pressed, a drag on the label leaves the stored order as it
        // was.
        assertEquals(FOUR, stored());

        activity.findViewById(R.id.sortbutton).performClick();
        assertTrue(crouton(activity).contains(activity.getString(R.string.drag_drop_enabled)));
        // The URL line is not a handle, so even in sort mode this drag moves nothing and restarts
        // nothing.
        drag(list, R.id.listsublabel, belowThirdRow(list));
        assertEquals(FOUR, stored());
        assertRestarted(false);

        drag(list, R.id.listlabel, belowThirdRow(list));
        // A is taken out and put back at index 2, so B and C each move up one place.
        List<String> moved = Arrays.asList("B|b.example.com", "C|c.example.com", "A|a.example.com", "D|d.example.com");
        assertEquals(moved, stored());
        // The rows on screen match storage, so the adapter was updated along with the stored list.
        assertEquals(moved, rows(activity));
        assertRestarted(true);
        assertTrue(crouton(activity).contains(activity.getString(R.string.drag_drop_disabled)));

        // Sort mode ended with the last drop, so this drag moves nothing.
        drag(list, R.id.listlabel, belowThirdRow(list));
        assertEquals(moved, stored());
    }

    @Test
    public void holdingARowNearTheBottomEdgeScrollsTheList() {
        String[] entries = new String[60];
        for (int i = 0; i < entries.length; i++) {
            // store() takes its arguments in pairs, so 60 strings give 30 entries: the labels are
            // the even numbers and the URLs the odd ones, and the first entry is "0|1".
            entries[i] = "" + i;
        }
        store(entries);
        MainActivity activity = launch(null);
        activity.findViewById(R.id.sortbutton).performClick();
        RecyclerView list = list(activity);
        // Moving by the list's full height holds the finger past the bottom edge, inside the
        // auto-scroll window, so the list scrolls further rows under the floating row before the
        // finger lifts.
        drag(list, R.id.listlabel, list.getHeight());
        // 60 / 2 - 1 = 29, the index of the last of the 30 entries, so the first entry has to be
        // dropped at the very end.
        assertEquals(entries.length / 2 - 1, stored().indexOf("0|1"));
    }
}
