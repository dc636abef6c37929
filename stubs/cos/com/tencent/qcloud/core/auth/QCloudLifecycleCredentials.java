/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.qcloud.core.auth;

/** Credentials that sign requests for a limited time. */
public interface QCloudLifecycleCredentials {
    String getSecretId();

    String getSecretKey();

    String getToken();
}
