/*
 * Reserves thickness pixels below each row except the last through getItemOffsets, then onDraw
 * paints a rect into that gap for each attached child, spanning the list's width inside its
 * padding. isLast decides both steps, so the gap and the line always agree.
 */
package com.evralix.videodownload.base;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of the given thickness (px) and colour under each row of a list but the last. The
 * one caller passes orientation 0, horizontal lines.
 */
public class LinearDivider extends RecyclerView.ItemDecoration {

    private final int thickness;
    private final Paint paint = new Paint();

    /**
     * context and orientation are never read; lines are always drawn under rows.
     */
    public LinearDivider(Context context, int orientation, int thickness, int color) {
        this.thickness = thickness;
        paint.setColor(color);
    }

    private boolean isLast(View view, RecyclerView parent) {
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With no adapter every row counts as last, so nothing is reserved or drawn.
        return adapter == null || parent.getChildAdapterPosition(view) == adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, isLast(view, parent) ? 0 : thickness);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (isLast(child, parent)) continue;
            // Adding translationY makes the line follow its row while the row animates.
            float top = child.getBottom() + child.getTranslationY();
            c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(),
                    top + thickness, paint);
        }
    }
}
