/*
 * Draws group headers for a RecyclerView from a StickyHeaderAdapter and keeps the current group's
 * header pinned at the top while its items scroll. getItemOffsets reserves a gap the height of the
 * header above each item that starts a group. onDrawOver paints headers into those gaps, and pins
 * the first visible child's header at the top unless the next group's header pushes it up. Both
 * paths share one cache of header ViewHolders keyed by header id. Items with header id -1 get no
 * gap and no header.
 */
package com.dorvivia.main.user.region.stickyheader;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

public class StickyHeaderDecoration extends RecyclerView.ItemDecoration
{
    private StickyHeaderAdapter          adapter;
    /**
     * Maps a header id to its measured and laid-out holder; entries are never removed here, so
     * each id is bound only once, for the first position it was requested with.
     */
    private LongSparseArray<RecyclerView.ViewHolder> viewHolders;

    public StickyHeaderDecoration(StickyHeaderAdapter adapter) {
        this.adapter = adapter;
        viewHolders = new LongSparseArray<>();
    }

    @Override
    // Gets called for every item in RecyclerView. Reserves room for the header above the first item of a group.
    public void getItemOffsets(Rect outRect, View itemView, RecyclerView recyclerView, RecyclerView.State state) {
        final int pos = recyclerView.getChildAdapterPosition(itemView);
        // A gap is reserved only above the first item of a group with a sticky id;
        // getHeaderViewHolder lays the header out before its height is read, so the height is real
        // on first use.
        int headerHeight = pos == RecyclerView.NO_POSITION ? 0 : isStickyItem(pos) && isHeaderPosition(pos) ? getHeaderViewHolder(recyclerView, pos).itemView.getHeight() : 0;
        outRect.set(0, headerHeight, 0, 0);
    }

    @Override
    // Draws the headers on top of the items.
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Starts at -1, the non-sticky id, but non-sticky children are skipped, so the first
        // sticky child always draws.
        long previousHeaderId = -1L;
        for (int childIndex = 0, count = parent.getChildCount(); childIndex < count; ++childIndex) {
            View child = parent.getChildAt(childIndex);
            final int pos = parent.getChildAdapterPosition(child);
            if (pos != RecyclerView.NO_POSITION && isStickyItem(pos)) {
                long currentHeaderId = adapter.getHeaderId(pos);
                // Later children of the same group are skipped, so each visible group draws one
                // header: the pinned one for the first child, otherwise one above the child that
                // starts the group.
                if (currentHeaderId != previousHeaderId) {
                    previousHeaderId = currentHeaderId;
                    View headerView = getHeaderViewHolder(parent, pos).itemView;
                    c.save();
                    final int left = child.getLeft();
                    final int top = calculateHeaderY(parent, child, headerView, pos, childIndex);
                    c.translate(left, top);
                    headerView.setTranslationX(left);
                    headerView.setTranslationY(top);
                    headerView.draw(c);
                    c.restore();
                }
            }
        }
    }

    /**
     * 通过位置判断，是否需要添加头部
     *
     * @param position 位置
     * @description 根据位置判断是否需要添加头部
     */
    protected boolean isHeaderPosition(int position) {
        // For example, with ids 5,5,7: position 1 matches position 0 and is not a header position,
        // while position 2 differs and is one.
        if (position == 0) {
            return true;
        } else {
            return adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
        }
    }

    public boolean isStickyItem(int pos) {
        return adapter.getHeaderId(pos) != -1;
    }

    private RecyclerView.ViewHolder getHeaderViewHolder(RecyclerView parent, int position) {
        final long key = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = viewHolders.get(key);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            View header = holder.itemView;
            adapter.onBindHeaderViewHolder(holder, position);

            // The width is exact and the height unspecified; getChildMeasureSpec then subtracts
            // the list's padding and applies the header's layout params.
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY);
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.UNSPECIFIED);
            final int parentPadding = parent.getPaddingLeft() + parent.getPaddingRight();
            final int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, parentPadding, header.getLayoutParams().width);
            final int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidthSpec, childHeightSpec);
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

            viewHolders.put(key, holder);
        }
        return holder;
    }

    // Determines the Y position to draw the header view at. This accounts for two factors:
    // - The header of the next section pushes the previous header out of the view.
    // - the RecyclerView content has offset the item at the itemViewIndex position.
    private int calculateHeaderY(RecyclerView parent, View child, View headerView, int adapterPos, int itemViewIndex) {
        final int headerHeight = headerView.getHeight();
        int top = ((int) child.getY()) - headerHeight;
        if (itemViewIndex == 0) {
            int childCount = parent.getChildCount();
            final long currentId = adapter.getHeaderId(adapterPos);
            for (int i = 1; i < childCount; ++i) {
                View nextChild = parent.getChildAt(i);
                int adapterPosHere = parent.getChildAdapterPosition(nextChild);
                if (adapterPosHere == RecyclerView.NO_POSITION) {
                    continue;
                }

                long nextId = adapter.getHeaderId(adapterPosHere);
                if (nextId != currentId) {
                    final View next = parent.getChildAt(i);
                    // For example, if the next group's child is at y=100 and both headers are 60
                    // px high, the offset is 100-120=-20, so the pinned header is drawn 20 px
                    // above the top. At y=150 the offset is 30, the loop stops, and the normal
                    // pinned position is used.
                    final int offset = ((int) next.getY()) - (headerHeight + getHeaderViewHolder(parent, adapterPosHere).itemView.getHeight());
                    if (offset < 0) {
                        return offset;
                    } else {
                        break;
                    }
                }
            }

            // Keeps the pinned header at the top edge: a first child at y=-200 with a 60 px header
            // gives -260 and is drawn at 0, while a child at y=100 gives 40, just above the child.
            top = Math.max(0, top);
        }
        return top;
    }
}
