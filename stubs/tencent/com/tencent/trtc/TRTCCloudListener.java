/*
 * Stand-in for the Tencent TRTC SDK's listener base class (see TRTCVoiceRoom).
 */
package com.tencent.trtc;

/**
 * Declares none of the TRTC SDK's callbacks, such as onError, so a subclass here cannot override
 * them.
 */
public abstract class TRTCCloudListener {
}
