/*
 * Draws a light grey line at the bottom edge of each attached row, on top of the rows, spanning
 * the list's width minus its left and right padding, with a thickness taken from the screen
 * density.
 */
package com.pelrevio.labs.urlpop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a thin grey line under each row of the list.
 */
public class SimpleDividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Paint paint = new Paint();
    private final int height;

    public SimpleDividerItemDecoration(Context context) {
        paint.setColor(Color.LTGRAY);
        // Truncating the density gives whole pixels, so 2.625 gives 2 and 0.75 would give 0; the
        // max keeps the line at least one pixel thick.
        height = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Adding the row's translationY keeps the line on a row that is mid-animation; the
            // line fills the row's last pixels, from bottom minus height up to bottom.
            int bottom = child.getBottom() + (int) child.getTranslationY();
            c.drawRect(parent.getPaddingLeft(), bottom - height,
                    parent.getWidth() - parent.getPaddingRight(), bottom, paint);
        }
    }
}
