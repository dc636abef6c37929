package com.dorvivia.main.home;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanHomeItemWrapper;

/**
 * List view of home item wrappers that can also show the unread count and return its HomeAdapter.
 */
public interface HomeListView extends PagedListView<BeanHomeItemWrapper> {
    void showUnreadCount(int count);
    HomeAdapter getHomeAdapter();
}
