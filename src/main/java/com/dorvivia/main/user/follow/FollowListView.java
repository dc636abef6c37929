package com.dorvivia.main.user.follow;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanFansFollow;

/**
 * List view of the users one user follows; supplies that user's uid.
 */
public interface FollowListView extends PagedListView<BeanFansFollow> {

    String getProfileUid();
}
