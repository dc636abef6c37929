/*
 * Stand-in for the Tencent TRTC SDK's volume type (see TRTCVoiceRoom); nothing measures volume here.
 */
package com.tencent.trtc;

public class TRTCCloudDef {
    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
