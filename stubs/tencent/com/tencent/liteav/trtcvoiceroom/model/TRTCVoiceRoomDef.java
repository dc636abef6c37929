/*
 * Stand-in for the Tencent TRTC voice-room SDK's types (the SDK needs Tencent's cloud and native
 * audio libraries, which can't run here). Only what the app uses.
 */
package com.tencent.liteav.trtcvoiceroom.model;

public class TRTCVoiceRoomDef {
    public static class UserInfo {
    }
}
