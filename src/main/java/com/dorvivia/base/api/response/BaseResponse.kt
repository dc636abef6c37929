package com.dorvivia.base.api.response

/**
 * 响应实体
 */
class BaseResponse<T> {
    /**
     * Any code other than the two constants, including this default, counts as neither success nor
     * token invalid.
     */
    var returnCode = "" // 响应码
    var errorMessage: String? = null // 错误消息
    var result: T? = null // 接口响应主体

    /**
     * 是否请求成功
     */
    val isRequestSuccess: Boolean
        get() = CODE_SUCCESS == returnCode

    /**
     * 是否token失效
     */
    val isTokenInvalid: Boolean
        get() = CODE_TOKEN_INVALID == returnCode

    companion object {
        private const val CODE_SUCCESS = "1000" // 成功Code
        private const val CODE_TOKEN_INVALID = "1003" // Token失效
        /**
         * Lets callers check a code that is not wrapped in a BaseResponse. Null gives false.
         */
        fun isTokenInvalidCode(code: String?) = CODE_TOKEN_INVALID == code

        /**
         * True for a code the server answered with; null and "-1" (no answer) give false.
         */
        fun isErrorCode(code: String?) = code != null && code != "-1"
    }
}
