package com.pelrevio.labs.poplibrary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

/**
 * Drag-and-drop sorting for a RecyclerView. A press on a row's handle view lifts the row, which is
 * drawn floating under the finger; near the top or bottom edge the list scrolls, and on release
 * the moved-listener gets the row's old position and the one where it was dropped.
 */
public class DragSortRecycler extends RecyclerView.ItemDecoration implements RecyclerView.OnItemTouchListener {

    /**
     * Called on release only when the drop position differs from the start; from and to are
     * adapter positions, and to is where the row belongs once it is taken out of from.
     */
    public interface OnItemMovedListener {
        void onItemMoved(int from, int to);
    }

    /**
     * onDragStart runs when a handle press lifts a row; onDragStop runs on release or cancel,
     * after any onItemMoved.
     */
    public interface OnDragStateChangedListener {
        void onDragStart();

        void onDragStop();
    }

    private int viewHandleId = View.NO_ID;
    private float floatingAlpha = 0.5f;
    private int floatingBgColor = Color.TRANSPARENT;
    private float autoScrollSpeed = 0.5f;
    private float autoScrollWindow = 0.1f;
    private OnItemMovedListener moveListener;
    private OnDragStateChangedListener dragStateListener;

    /** Adapter position of the dragged row, or NO_POSITION when no row is dragged. */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private Bitmap floatingItem;
    private final Rect floatingBounds = new Rect();
    private final Paint floatingPaint = new Paint();
    /** Distance from the top of the dragged row to the finger. */
    private int fingerOffset;
    /**
     * Finger's y in the list's coordinates from the last event; autoScroll reads it between events
     * too.
     */
    private int fingerY;

    /**
     * Keeps the list scrolling while a row is held in the auto-scroll window, until the list can
     * move no further.
     */
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            // Only while a row is held. A scroll that moved nothing ends the chain. Posting runs
            // the next step after this scroll has finished, not inside its callback.
            if (selectedPosition != RecyclerView.NO_POSITION && dy != 0) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        autoScroll(recyclerView);
                    }
                });
            }
        }
    };

    public void setViewHandleId(int viewHandleId) {
        this.viewHandleId = viewHandleId;
    }

    public void setFloatingAlpha(float floatingAlpha) {
        this.floatingAlpha = floatingAlpha;
    }

    public void setFloatingBgColor(int floatingBgColor) {
        this.floatingBgColor = floatingBgColor;
    }

    /** Fraction of the finger's depth into the auto-scroll window scrolled at each step. */
    public void setAutoScrollSpeed(float autoScrollSpeed) {
        this.autoScrollSpeed = autoScrollSpeed;
    }

    /** Fraction of the list's height, at its top and at its bottom, where the list scrolls. */
    public void setAutoScrollWindow(float autoScrollWindow) {
        this.autoScrollWindow = autoScrollWindow;
    }

    public void setOnItemMovedListener(OnItemMovedListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setOnDragStateChangedListener(OnDragStateChangedListener dragStateListener) {
        this.dragStateListener = dragStateListener;
    }

    public RecyclerView.OnScrollListener getScrollListener() {
        return scrollListener;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (e.getActionMasked() != MotionEvent.ACTION_DOWN) {
            // The list forgets its active listener when the press that started a drag reaches
            // its own onTouchEvent, so the drag takes the gesture back here, with this event.
            if (selectedPosition == RecyclerView.NO_POSITION) {
                return false;
            }
            onTouchEvent(rv, e);
            return true;
        }
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        View handle = row == null ? null : row.findViewById(viewHandleId);
        if (handle == null) {
            return false;
        }
        // Handle bounds in the list's coordinates, so the press must land on the handle itself,
        // not just anywhere on its row.
        Rect handleBounds = new Rect(0, 0, handle.getWidth(), handle.getHeight());
        rv.offsetDescendantRectToMyCoords(handle, handleBounds);
        if (!handleBounds.contains((int) e.getX(), (int) e.getY())) {
            return false;
        }

        selectedPosition = rv.getChildAdapterPosition(row);
        // The snapshot is filled with the background colour first, so transparent parts of the row
        // show that colour instead of the rows beneath.
        floatingItem = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(floatingItem);
        canvas.drawColor(floatingBgColor);
        row.draw(canvas);
        floatingBounds.set(row.getLeft(), row.getTop(), row.getRight(), row.getBottom());
        fingerY = (int) e.getY();
        // Keeps the grip point under the finger. A press at y 230 on a row whose top is 200 gives
        // offset 30, so the floating top follows at fingerY - 30.
        fingerOffset = fingerY - row.getTop();
        if (dragStateListener != null) {
            dragStateListener.onDragStart();
        }
        rv.invalidate();
        // Returning true claims the gesture, so later events go to onTouchEvent.
        return true;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        fingerY = (int) e.getY();
        // Vertical only: the floating row keeps its left edge.
        floatingBounds.offsetTo(floatingBounds.left, fingerY - fingerOffset);
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                autoScroll(rv);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                int from = selectedPosition;
                // Cancel puts the row back where it was, so no move is reported.
                int to = e.getActionMasked() == MotionEvent.ACTION_UP ? dropPosition(rv) : from;
                // Cleared before the listeners run, so onDrawOver and the scroll listener stop
                // treating the row as dragged.
                selectedPosition = RecyclerView.NO_POSITION;
                floatingItem = null;
                if (to != from && moveListener != null) {
                    moveListener.onItemMoved(from, to);
                }
                if (dragStateListener != null) {
                    dragStateListener.onDragStop();
                }
                break;
        }
        // Redraws so the floating row follows the finger, or vanishes after release.
        rv.invalidate();
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (floatingItem != null) {
            // A floatingAlpha of 0.5 gives paint alpha 127.
            floatingPaint.setAlpha((int) (255 * floatingAlpha));
            c.drawBitmap(floatingItem, null, floatingBounds, floatingPaint);
        }
    }

    /**
     * The position the dragged row takes once it is removed and put back: the furthest row whose
     * middle the floating row's middle has passed, or its own position when it passed none.
     */
    private int dropPosition(RecyclerView rv) {
        int to = selectedPosition;
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            int position = rv.getChildAdapterPosition(child);
            int middle = (child.getTop() + child.getBottom()) / 2;
            // Rows with no adapter position are skipped.
            if (position == RecyclerView.NO_POSITION) {
                continue;
            }
            // Dragging row 0 down past the middles of rows 1 and 2 gives 2. max keeps the furthest
            // row passed going down, and min the furthest passed going up.
            if (position > selectedPosition && middle < floatingBounds.centerY()) {
                to = Math.max(to, position);
            } else if (position < selectedPosition && middle > floatingBounds.centerY()) {
                to = Math.min(to, position);
            }
        }
        return to;
    }

    /**
     * Scrolls the list by the speed times how deep the finger is in the window at the top or the
     * bottom edge.
     */
    private void autoScroll(RecyclerView rv) {
        if (selectedPosition == RecyclerView.NO_POSITION) {
            return;
        }
        // A 1000 px list with window 0.1 has 100 px bands. A finger at 960 is 60 px deep and, at
        // speed 0.5, scrolls 30 px down; a finger at 40 scrolls 30 px up.
        int window = (int) (rv.getHeight() * autoScrollWindow);
        int depth = 0;
        if (fingerY < window) {
            depth = fingerY - window;
        } else if (fingerY > rv.getHeight() - window) {
            depth = fingerY - (rv.getHeight() - window);
        }
        // The cast truncates toward zero, so at speed 0.5 a depth of 1 px scrolls nothing.
        int dy = (int) (depth * autoScrollSpeed);
        if (dy != 0) {
            rv.scrollBy(0, dy);
        }
    }
}
