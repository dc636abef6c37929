/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlRequest;

/** Uploads the local file at srcPath as the object cosPath of bucket. */
public class PutObjectRequest extends CosXmlRequest {
    private final String srcPath;

    public PutObjectRequest(String bucket, String cosPath, String srcPath) {
        super(bucket, cosPath);
        this.srcPath = srcPath;
    }

    public String getSrcPath() {
        return srcPath;
    }
}
