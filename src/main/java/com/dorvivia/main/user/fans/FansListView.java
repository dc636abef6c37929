package com.dorvivia.main.user.fans;

import com.dorvivia.base.mvp.view.ListView2;
import com.dorvivia.main.bean.BeanFansFollow;

/**
 * List view of fans that supplies a keyword for filtering.
 */
public interface FansListView extends ListView2<BeanFansFollow> {

    String getKeyword();
}
