/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.cos.xml.exception;

/** The server answered the upload with an error status. */
public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
