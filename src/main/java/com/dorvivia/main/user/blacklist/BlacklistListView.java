package com.dorvivia.main.user.blacklist;

import com.dorvivia.base.mvp.view.PagedListView;
import com.dorvivia.main.bean.BeanBlackListItem;

/**
 * List view of blacklist entries with no extra methods beyond PagedListView.
 */
public interface BlacklistListView extends PagedListView<BeanBlackListItem> {
}
