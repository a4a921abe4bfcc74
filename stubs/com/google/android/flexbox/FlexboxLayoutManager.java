// Stand-in for Flexbox's FlexboxLayoutManager: lays a RecyclerView's items out left to right, wraps them into rows and scrolls the rows vertically.
package com.google.android.flexbox;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FlexboxLayoutManager extends RecyclerView.LayoutManager {

    private int flexDirection = FlexDirection.ROW;
    private int justifyContent = JustifyContent.FLEX_START;
    private int alignItems = AlignItems.FLEX_START;

    /** Each item's place (margins included) in the whole content, before scrolling. */
    private final List<Rect> frames = new ArrayList<>();
    private int contentHeight;
    private int scrollY;

    public FlexboxLayoutManager(Context context) {
    }

    /** Only FlexDirection.ROW exists here: items run left to right. */
    public void setFlexDirection(int flexDirection) {
        // Stored but never read; Flexbox's manager also lays items out in columns and in reversed
        // order.
        this.flexDirection = flexDirection;
        requestLayout();
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        requestLayout();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        frames.clear();
        int count = state.getItemCount();
        int inner = getWidth() - getPaddingLeft() - getPaddingRight();

        // Measure every item, then cut the items into rows that fit the width.
        int[] widths = new int[count];
        int[] heights = new int[count];
        for (int i = 0; i < count; i++) {
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) view.getLayoutParams();
            widths[i] = getDecoratedMeasuredWidth(view) + lp.leftMargin + lp.rightMargin;
            heights[i] = getDecoratedMeasuredHeight(view) + lp.topMargin + lp.bottomMargin;
            detachAndScrapView(view, recycler);
        }
        int top = 0;
        int start = 0;
        while (start < count) {
            int end = start;
            int rowWidth = 0;
            int rowHeight = 0;
            while (end < count && (end == start || rowWidth + widths[end] <= inner)) {
                rowWidth += widths[end];
                rowHeight = Math.max(rowHeight, heights[end]);
                end++;
            }
            // Only CENTER centres a row; any other value starts it at the left edge, so Flexbox's
            // FLEX_END, SPACE_BETWEEN, SPACE_AROUND and SPACE_EVENLY have no effect here.
            int x = justifyContent == JustifyContent.CENTER ? Math.max(0, (inner - rowWidth) / 2) : 0;
            for (int i = start; i < end; i++) {
                // Only CENTER is honoured; any other value aligns items to the row's top, so
                // Flexbox's STRETCH, FLEX_END and BASELINE have no effect here.
                int y = alignItems == AlignItems.CENTER ? top + (rowHeight - heights[i]) / 2 : top;
                frames.add(new Rect(x, y, x + widths[i], y + heights[i]));
                x += widths[i];
            }
            top += rowHeight;
            start = end;
        }
        contentHeight = top;
        scrollY = Math.max(0, Math.min(scrollY, contentHeight - visibleHeight()));
        fill(recycler);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(scrollY + dy, contentHeight - visibleHeight()));
        int moved = target - scrollY;
        scrollY = target;
        fill(recycler);
        return moved;
    }

    /** The height items are shown in; while the RecyclerView wraps its content, all of it. */
    private int visibleHeight() {
        if (getHeightMode() != View.MeasureSpec.EXACTLY) return contentHeight;
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /** Attaches the items whose frames fall in the visible height and recycles the rest. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int visible = visibleHeight();
        for (int i = 0; i < frames.size(); i++) {
            Rect f = frames.get(i);
            if (f.bottom <= scrollY || f.top >= scrollY + visible) continue;
            View view = recycler.getViewForPosition(i);
            addView(view);
            measureChildWithMargins(view, 0, 0);
            int left = getPaddingLeft() + f.left;
            int top = getPaddingTop() + f.top - scrollY;
            layoutDecoratedWithMargins(view, left, top, left + f.width(), top + f.height());
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
