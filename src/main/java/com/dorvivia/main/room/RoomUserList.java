/*
 * Keeps a private, final list of voice room users that nothing here fills or exposes.
 */
package com.dorvivia.main.room;

import com.tencent.liteav.trtcvoiceroom.model.TRTCVoiceRoomDef;

import java.util.ArrayList;

public final class RoomUserList {

    private final ArrayList<TRTCVoiceRoomDef.UserInfo> users = new ArrayList<>();
}
