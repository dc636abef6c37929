/*
 * Stand-in for the Umeng analytics SDK's setup (the real SDK sends to its vendor's servers, which
 * no run here may reach, and its classes fail the JVM's verifier). Only the members the app calls.
 */
package com.umeng.commonsdk;

import android.content.Context;

public final class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private UMConfigure() {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    /**
     * Does nothing here, unlike Umeng, whose init starts the SDK and its reporting.
     */
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }

    public static void setLogEnabled(boolean enabled) {
    }

    public static void setProcessEvent(boolean enabled) {
    }
}
