/*
 * Reserves space after each item except the last and paints a filled rectangle in that space.
 * getItemOffsets and onDraw both ask hasDivider, so the gap and the bar cover the same items.
 * onDraw paints beneath the items, so the bar shows only in the empty offset.
 */
package com.melradex.workerfix.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a bar of the given height (in px) and colour between the items of a linear list. The
 * orientation is the list's, LinearLayoutManager.VERTICAL or HORIZONTAL.
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    private final int height;
    private final Paint paint;

    /**
     * height is the bar's thickness in pixels, used as given with no density conversion.
     */
    public RecycleViewDivider(Context context, int orientation, int height, int color) {
        this.orientation = orientation;
        this.height = height;
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /** True for every item but the last, so the bars sit only between items. */
    private boolean hasDivider(View view, RecyclerView parent) {
        // getChildAdapterPosition is NO_POSITION for a view that is being removed, so such a view
        // gets no bar.
        int position = parent.getChildAdapterPosition(view);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // With 5 items, positions 0 to 3 get a bar and position 4 does not; a missing or empty
        // adapter gives none.
        return position != RecyclerView.NO_POSITION && adapter != null && position < adapter.getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            // Vertical lists get the gap below the item, horizontal ones get it to the right.
            outRect.set(0, 0, 0, height);
        } else {
            outRect.set(0, 0, height, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent)) {
                continue;
            }
            // The cast holds because RecyclerView lays out its children with its own LayoutParams.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // The bar starts past the child's bottom margin and spans the list's width inside
                // its padding: a child ending at 300 with margin 8 and height 2 gets a bar from
                // 308 to 310.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), top + height, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(),
                        left + height, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
