/*
 * Paged list of room results that also supplies the keyword being searched.
 */
package com.dorvivia.main.search.room;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanSearchRoom;

public interface SearchRoomListView extends PagedListView<BeanSearchRoom> {

    String getKeyword();
}
