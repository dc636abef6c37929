package com.dorvivia.main.search.room;

import com.dorvivia.base.mvp.view.ListView2;
import com.dorvivia.main.bean.BeanSearchRoom;

/**
 * List view of room search results that supplies its current keyword.
 */
public interface SearchRoomListView extends ListView2<BeanSearchRoom> {

    String getKeyword();
}
