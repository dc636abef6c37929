package com.dorvivia.main.notification;

import com.dorvivia.main.bean.BeanNotification;

import com.dorvivia.base.mvp.view.ListView2;

/**
 * List view of notifications with no extra methods beyond ListView2.
 */
public interface NotificationListView extends ListView2<BeanNotification> {
}
