/*
 * Stand-in for the Tencent COS Android SDK (the COS cloud can't be reached from here): only the
 * members the app calls. Uploads go to the stub server on this machine (see CosXmlService).
 */
package com.tencent.cos.xml;

/** The region and scheme the app sets; the stand-in uploads to CosXmlService's endpoint whatever they are. */
public final class CosXmlServiceConfig {
    private CosXmlServiceConfig() {
    }

    public static final class Builder {
        public Builder setRegion(String region) {
            return this;
        }

        public Builder isHttps(boolean https) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig();
        }
    }
}
