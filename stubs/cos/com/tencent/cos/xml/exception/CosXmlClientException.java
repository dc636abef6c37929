/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.cos.xml.exception;

/** The upload did not reach the server (I/O error, bad credentials at hand). */
public class CosXmlClientException extends Exception {
    public CosXmlClientException(Throwable cause) {
        super(cause);
    }
}
