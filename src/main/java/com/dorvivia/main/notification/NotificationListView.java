package com.dorvivia.main.notification;

import com.dorvivia.main.bean.BeanNotification;

import com.dorvivia.base.mvp.view.PagedListView;

/**
 * List view of notifications with no extra methods beyond PagedListView.
 */
public interface NotificationListView extends PagedListView<BeanNotification> {
}
