package com.dorvivia.main.user.fans;

import com.dorvivia.base.mvp.view.ListView2;
import com.dorvivia.main.bean.BeanFansFollow;

/**
 * List view of one user's fans; supplies that user's uid.
 */
public interface FansListView extends ListView2<BeanFansFollow> {

    String getProfileUid();
}
