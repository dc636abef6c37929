/*
 * Runnable that reads the JPush registration id and logs it under the PushManager tag.
 * PushManager.init posts its shared instance after a delay.
 */
package com.dorvivia.main.push;

import cn.jpush.android.api.JPushInterface;

import com.dorvivia.base.AppContext;
import com.dorvivia.base.utils.LogUtils;

final class RegistrationLogTask implements Runnable {

    public static final RegistrationLogTask instance = new RegistrationLogTask();

    @Override
    public final void run() {
        String registrationId = JPushInterface.getRegistrationID(AppContext.INSTANCE.getContext());
        LogUtils.INSTANCE.logInfo("PushManager", "#######registrationId:"+registrationId);
    }
}
