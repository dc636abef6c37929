package com.dorvivia.main.user.fans;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanFansFollow;

/**
 * List view of fans that supplies a keyword for filtering.
 */
public interface FansListView extends PagedListView<BeanFansFollow> {

    String getKeyword();
}
