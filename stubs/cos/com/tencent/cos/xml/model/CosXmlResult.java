/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.cos.xml.model;

/** A finished upload: accessUrl is where the object is served. */
public class CosXmlResult {
    public String accessUrl;
}
