/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.cos.xml.model;

/** A request to the object store: the bucket and the object's key in it. */
public abstract class CosXmlRequest {
    private final String bucket;
    private final String cosPath;

    protected CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }
}
