/*
 * Mutable holder for six string values: expiration, access key id and secret, security token,
 * endpoint and bucket name. Each field starts as null and is reached only through its getter and
 * setter, which store and return the value unchecked.
 */
package com.dorvivia.main.oss.bean;

/**
 * The class and every accessor are final, so no subclass can change how a value is stored or read.
 */
public final class OSSInfo {

    /**
     * Stored as a plain string; nothing here parses or validates it.
     */
    private String expiration;
    private String accessKeyId;
    private String accessKeySecret;
    private String securityToken;
    private String ossEndpoint;
    private String bucketName;

    public final String getExpiration() {
        return expiration;
    }

    public final void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    public final String getAccessKeyId() {
        return accessKeyId;
    }

    public final void setAccessKeyId(String accessKeyId) {
        this.accessKeyId = accessKeyId;
    }

    public final String getAccessKeySecret() {
        return accessKeySecret;
    }

    public final void setAccessKeySecret(String accessKeySecret) {
        this.accessKeySecret = accessKeySecret;
    }

    public final String getSecurityToken() {
        return securityToken;
    }

    public final void setSecurityToken(String securityToken) {
        this.securityToken = securityToken;
    }

    public final String getOssEndpoint() {
        return ossEndpoint;
    }

    public final void setOssEndpoint(String ossEndpoint) {
        this.ossEndpoint = ossEndpoint;
    }

    public final String getBucketName() {
        return bucketName;
    }

    public final void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }
}
