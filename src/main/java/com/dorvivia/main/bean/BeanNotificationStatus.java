/*
 * Notification setting reply whose isOpen treats a null or zero value as open.
 */
package com.dorvivia.main.bean;

public final class BeanNotificationStatus {
    private final Integer notification = 0;

    public final Integer getNotification() {
        return this.notification;
    }

    public final boolean isOpen() {

        Integer it = this.notification;
        boolean open;
        // Any other value, for example 1, makes isOpen return false.
        if ((it != null && it.intValue() == 0) || this.notification == null) {
            open = true;
        } else {
            open = false;
        }

        return open;
    }
}
