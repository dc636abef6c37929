/*
 * Static wrapper around the JPush client that uses AppContext's context. init sets debug mode from
 * the app's debuggable flag, starts JPush, logs the registration id, and posts a second log two
 * seconds later. addTag and removeTag each change one room tag; getRegistrationId reads the id on
 * demand.
 */
package com.dorvivia.main.push;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.android.api.JPushInterface;

import com.dorvivia.base.AppContext;
import com.dorvivia.base.utils.LogUtils;

import kotlin.collections.SetsKt;

/**
 * Process-wide push wrapper; its members are static.
 */
public final class PushManager {

    /**
     * The static methods do not use this object. The private constructor keeps it the only
     * instance.
     */
    public static final PushManager instance = new PushManager();

    private PushManager() {
    }


    public static void init() {
        JPushInterface.setDebugMode(AppContext.INSTANCE.isDebuggable());
        JPushInterface.init(AppContext.INSTANCE.getContext());
        String registrationId = JPushInterface.getRegistrationID(AppContext.INSTANCE.getContext());
        LogUtils.INSTANCE.logInfo("PushManager", "##111#####registrationId:"+registrationId);
        // Posts to the main looper, so RegistrationLogTask logs the id again 2000 ms later on the
        // main thread.
        new Handler(Looper.getMainLooper()).postDelayed(RegistrationLogTask.instance, 2000L);
    }

    public static void addTag(int roomId) {
        try {
            // The tag is "roomid" plus the id, so room 42 gives roomid42. Sequence 1 is passed,
            // and any exception is swallowed.
            JPushInterface.setTags(AppContext.INSTANCE.getContext(), 1, SetsKt.setOf(new String[]{"roomid" + roomId}));
        } catch (Exception e) {
        }
    }

    public static void removeTag(int roomId) {
        try {
            JPushInterface.deleteTags(AppContext.INSTANCE.getContext(), 1, SetsKt.setOf(new String[]{"roomid" + roomId}));
        } catch (Exception e) {
        }
    }


    public static String getRegistrationId() {
        return JPushInterface.getRegistrationID(AppContext.INSTANCE.getContext());
    }
}
