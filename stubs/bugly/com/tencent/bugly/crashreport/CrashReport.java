/*
 * Stand-in for Tencent Bugly's crash reporting (the real SDK uploads to its vendor's servers,
 * which no run here may reach). Only the members the app calls; nothing is reported.
 */
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public final class CrashReport {
    private CrashReport() {
    }

    public static void initCrashReport(Context context, String appId, boolean debug, UserStrategy strategy) {
        // Unlike Bugly, installs no crash handler; appId and debug are ignored.
        Log.i("CrashReport", "crash reporting stand-in, upload process: " + strategy.isUploadProcess());
    }

    public static class UserStrategy {
        private boolean uploadProcess = true;

        public UserStrategy(Context context) {
        }

        public boolean isUploadProcess() {
            return uploadProcess;
        }

        public void setUploadProcess(boolean uploadProcess) {
            this.uploadProcess = uploadProcess;
        }
    }
}
