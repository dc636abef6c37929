package com.dorvivia.main.user.blacklist;

import com.dorvivia.base.mvp.view.ListView2;
import com.dorvivia.main.bean.BeanBlackListItem;

/**
 * List view of blacklist entries with no extra methods beyond ListView2.
 */
public interface BlacklistListView extends ListView2<BeanBlackListItem> {
}
