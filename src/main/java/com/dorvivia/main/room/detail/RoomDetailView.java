package com.dorvivia.main.room.detail;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanDetailItemWrapper;

/**
 * List view of detail rows that also exposes loading state, member count and owner id.
 */
public interface RoomDetailView extends PagedListView<BeanDetailItemWrapper> {

    void setLoading(boolean loading);

    int getMemberCount();

    String getOwnerId();

    void refresh();

    void showDetail();
}
