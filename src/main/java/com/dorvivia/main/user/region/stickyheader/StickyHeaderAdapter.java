package com.dorvivia.main.user.region.stickyheader;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 使用时修改adapter为本接口的实现，重点改这里
 * @param <T> header ViewHolder type
 */
public interface StickyHeaderAdapter<T extends RecyclerView.ViewHolder> {

  /**
   * Gets the header ID for the item at the specified position
   *
   * @param position Item position
   * @return Header ID
   */
  long getHeaderId(int position);

  /**
   * Creates a new header ViewHolder when there are no existing header views to reuse
   *
   * @param parent RecyclerView
   * @return New header ViewHolder
   */
  T onCreateHeaderViewHolder(ViewGroup parent);

  /**
   * Updates the header view to reflect the header data for the items
   * at the specified position
   *
   * @param viewholder Header view holder
   * @param position Item position
   */
  void onBindHeaderViewHolder(T viewholder, int position);
}
