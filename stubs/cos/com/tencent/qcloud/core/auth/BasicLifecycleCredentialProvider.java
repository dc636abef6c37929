/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.qcloud.core.auth;

/** The app supplies the credentials; each upload asks for them once, before it signs its request. */
public abstract class BasicLifecycleCredentialProvider {
    protected abstract QCloudLifecycleCredentials fetchNewCredentials();

    /**
     * Fetches anew on every call, whereas the SDK keeps the credentials until they expire and only
     * then fetches again.
     */
    public QCloudLifecycleCredentials getCredentials() {
        return fetchNewCredentials();
    }
}
