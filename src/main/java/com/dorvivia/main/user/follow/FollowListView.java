package com.dorvivia.main.user.follow;

import com.dorvivia.base.mvp.view.ListView2;
import com.dorvivia.main.bean.BeanFansFollow;

/**
 * List view of the users one user follows; supplies that user's uid.
 */
public interface FollowListView extends ListView2<BeanFansFollow> {

    String getProfileUid();
}
