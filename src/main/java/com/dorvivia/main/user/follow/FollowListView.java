package com.dorvivia.main.user.follow;

import com.dorvivia.base.mvp.view.ListView2;
import com.dorvivia.main.bean.BeanFansFollow;

/**
 * List view of followed users that supplies a keyword for filtering.
 */
public interface FollowListView extends ListView2<BeanFansFollow> {

    String getKeyword();
}
