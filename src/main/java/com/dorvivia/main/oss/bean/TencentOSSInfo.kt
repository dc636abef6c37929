package com.dorvivia.main.oss.bean

/**
 * Temporary COS credentials from api/system/getTencentCosSts: the key pair and session token, the
 * bucket and region to upload to, and the credentials' lifetime in epoch seconds.
 */
class TencentOSSInfo(
    val tmpSecretId: String?,
    val tmpSecretKey: String?,
    val sessionToken: String?,
    val bucketName: String?,
    val region: String?,
    val startTime: Long,
    val expiredTime: Long
)
