/*
 * Extends the voice room delegate with an owner check, a room-destroyed callback, and per-user mic
 * mute changes.
 */
package com.dorvivia.main.room.manager;

import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDelegate;

public interface RoomManagerDelegate extends TRTCVoiceRoomDelegate {

    public abstract boolean isOwner();

    public abstract void onRoomDestroyed();

    public abstract void onMicStateChanged(String userId, boolean mute);
}
