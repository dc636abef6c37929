/*
 * A vertical list that inflates one child per adapter item, with no recycling. setAdapter discards
 * all children and rebuilds them from a ListAdapter. The adapter keeps its own copy of the items,
 * sets a click listener on each row that forwards to its OnItemClickListener, and then passes the
 * row to onBindItem.
 */
package com.dorvivia.main.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * @description 可用于纵向列表显示，内部无滚动控件，当列表内容过多时，使用者应该将其放在一个scrollview或
 * 类似的内部，以便提供列表滚动功能，由于内部无滚动控件，所以不需要计算视图大小，所以减少了计算，可用于内容精简，非
 * 滚动性质的列表布局显示
 */
public class VerticalListLayout extends LinearLayout
{


    public VerticalListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOrientation(context, attrs);
    }

    private void initOrientation(Context context, AttributeSet attrs) {
        // super is needed because the overridden setOrientation ignores every call, including the
        // one LinearLayout's constructor makes for an android:orientation attribute, so the layout
        // always stays vertical.
        super.setOrientation(LinearLayout.VERTICAL);
    }

    @Deprecated
    @Override
    public void setOrientation(int orientation) {
        // do nothing
    }

    public void setAdapter(ListAdapter listAdapter) {
        // Old children are removed first, so a null or empty adapter leaves the layout empty
        // instead of showing the previous list.
        this.removeAllViews();
        if (listAdapter == null || listAdapter.getItemCount() == 0) {
            // 没数据则不进行操作
            return;
        }
        int itemCount = listAdapter.getItemCount();
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        for (int index = 0; index < itemCount; index++) {
            // getLayoutRes() supplies the item layout id. The view is not attached on inflate; it
            // is added only after binding.
            View itemView = inflater.inflate(listAdapter.getLayoutRes(), this, false);
            listAdapter.bindItem(index, itemView);
            this.addView(itemView);
        }
    }

    public interface OnItemClickListener<T> {

        void onItemClick(int position, View view, T item);

    }

    public abstract static class ListAdapter<T> {
        private OnItemClickListener<T> listener;
        private final ArrayList<T> items = new ArrayList<T>();

        public abstract int getLayoutRes();

        public abstract void onBindItem(int position, View itemView, T item);

        public ListAdapter(ArrayList<T> dataList) {
            // The items are copied, so later changes to dataList do not reach the layout; a null
            // or empty list gives zero items.
            if (dataList != null && dataList.size() > 0) {
                items.addAll(dataList);
            }
        }

        public void setOnItemClickListener(OnItemClickListener<T> listener) {
            this.listener = listener;
        }

        protected final int getItemCount() {
            return items.size();
        }

        final void bindItem(int position, final View itemView) {
            // The position, view and item are captured for each row, so a click reports the row it
            // was bound to.
            final T item = items.get(position);
            // The listener is read at click time, so one set after setAdapter still works.
            // onBindItem runs afterwards, so a listener set there replaces this one.
            itemView.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position, itemView, item);
                    }
                }
            });
            onBindItem(position, itemView, item);
        }
    }
}
