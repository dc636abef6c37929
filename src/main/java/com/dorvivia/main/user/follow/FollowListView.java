package com.dorvivia.main.user.follow;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanFansFollow;

/**
 * List view of followed users that supplies a keyword for filtering.
 */
public interface FollowListView extends PagedListView<BeanFansFollow> {

    String getKeyword();
}
