/*
 * Stand-in for the Tencent TRTC voice-room SDK's audio service (see TRTCVoiceRoom). This host has
 * no audio device and no TRTC cloud, so there is no audio to measure or send: the calls do nothing.
 */
package com.tencent.liteav.trtcvoiceroom.model.impl.trtc;

public class VoiceRoomTRTCService {
    private static final VoiceRoomTRTCService INSTANCE = new VoiceRoomTRTCService();

    public static VoiceRoomTRTCService getInstance() {
        return INSTANCE;
    }

    public void enableAudioEvaluation(boolean enable) {
    }

    /**
     * Does nothing here, unlike TRTC, where switching to the anchor role lets the user publish
     * audio to the room.
     */
    public void switchToAnchor() {
    }
}
