/*
 * Create-room reply holding the new room id and mcCount, with no setters.
 */
package com.dorvivia.main.bean;

public final class BeanCreateRoomInfo {
    private int roomId;
    private int mcCount;

    public final int getRoomId() {
        return this.roomId;
    }

    public final int getMcCount() {
        return this.mcCount;
    }
}
