/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.cos.xml.transfer;

/** The default transfer settings; the stand-in sends every file in one PUT. */
public final class TransferConfig {
    private TransferConfig() {
    }

    public static final class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
