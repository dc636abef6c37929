package com.dorvivia.main.settings.notification;

import com.dorvivia.base.mvp.view.ActivityHost;

/**
 * Host of the push switch: set from the fetched state, and told when a change is saved.
 */
public interface NotificationSettingsView extends ActivityHost {

    void setPushEnabled(boolean enabled);

    void onNotificationSaved(boolean enabled);
}
