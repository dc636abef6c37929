package com.dorvivia.main.room.detail;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanDetailItemWrapper;

/**
 * List view of detail rows that also exposes loading state, room id and owner id.
 */
public interface RoomDetailView extends PagedListView<BeanDetailItemWrapper> {

    void setLoading(boolean loading);

    int getRoomId();

    String getOwnerId();

    void showApplyState();

    void showMicState();
}
