package com.dorvivia.main.settings.notification;

import com.dorvivia.base.mvp.view.ActivityHost;

/**
 * Host whose push and sound switches are set from outside.
 */
public interface NotificationSettingsView extends ActivityHost {

    void setPushEnabled(boolean enabled);

    void setSoundEnabled(boolean enabled);
}
