/*
 * Paged list of user results that also supplies the keyword being searched.
 */
package com.dorvivia.main.search.user;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanSearchUser;

public interface SearchUserListView extends PagedListView<BeanSearchUser> {

    String getKeyword();
}
