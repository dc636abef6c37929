package com.dorvivia.main.user.fans;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanFansFollow;

/**
 * List view of one user's fans; supplies that user's uid.
 */
public interface FansListView extends PagedListView<BeanFansFollow> {

    String getProfileUid();
}
