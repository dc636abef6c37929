/*
 * Stand-in for the Tencent TRTC voice-room SDK's callback type (see TRTCVoiceRoom).
 */
package com.tencent.liteav.trtcvoiceroom.model;

public class TRTCVoiceRoomCallback {
    public interface ActionCallback {
        /** code 0 is success. */
        void onCallback(int code, String msg);
    }
}
