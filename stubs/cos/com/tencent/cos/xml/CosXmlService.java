/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.BasicLifecycleCredentialProvider;

/**
 * Holds the credential provider. Objects are PUT to {app.baseUrl}upload/<bucket>/<key>, the stub
 * server's upload store, which also serves them back at that address; app.baseUrl is the system
 * property the app's backend address comes from (default http://127.0.0.1:8080/).
 */
public class CosXmlService {
    private final BasicLifecycleCredentialProvider credentialProvider;

    /**
     * Context and config are dropped here, unlike the SDK, which takes its region and scheme from
     * config.
     */
    public CosXmlService(Context context, CosXmlServiceConfig config, BasicLifecycleCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    public BasicLifecycleCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    public String getEndpoint() {
        return System.getProperty("app.baseUrl", "http://127.0.0.1:8080/") + "upload/";
    }
}
