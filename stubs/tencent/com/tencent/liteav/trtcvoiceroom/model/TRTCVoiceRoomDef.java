/*
 * Stand-in for the Tencent TRTC voice-room SDK's types (the SDK needs Tencent's cloud and native
 * audio libraries, which can't run here). Only what the app uses.
 */
package com.tencent.liteav.trtcvoiceroom.model;

import java.util.List;

public class TRTCVoiceRoomDef {
    public static class RoomParam {
        public String roomName;
        public String coverUrl;
        public boolean needRequest;
        public List<SeatInfo> seatInfoList;
        public int seatCount;
    }

    public static class RoomInfo {
        public int roomId;
        public String roomName;
        public String ownerId;
        public boolean needRequest;

        @Override
        public String toString() {
            return "RoomInfo{roomId=" + roomId + ", roomName=" + roomName + ", ownerId=" + ownerId
                    + ", needRequest=" + needRequest + "}";
        }
    }

    public static class SeatInfo {
        /** 0 free, 1 taken, 2 closed. */
        public int status;
        public boolean mute;
        public String userId = "";

        @Override
        public String toString() {
            return "SeatInfo{status=" + status + ", mute=" + mute + ", userId=" + userId + "}";
        }
    }

    public static class UserInfo {
        public String userId;
        public String userName;
        public String userAvatar;

        @Override
        public String toString() {
            return "UserInfo{userId=" + userId + ", userName=" + userName + ", userAvatar=" + userAvatar + "}";
        }
    }
}
