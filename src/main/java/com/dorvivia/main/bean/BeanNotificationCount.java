/*
 * Unread notice count reply, starting at 0, though the setter accepts null.
 */
package com.dorvivia.main.bean;

public final class BeanNotificationCount {
    private Integer unReadCount = 0;

    public final Integer getUnReadCount() {
        return this.unReadCount;
    }

    public final void setUnReadCount(Integer value) {
        this.unReadCount = value;
    }
}
