/*
 * Retrofit interface with one GET call to api/system/getTencentCosSts, whose reply wraps a
 * TencentOSSInfo in BaseResponse.
 */
package com.dorvivia.main.oss;

import com.dorvivia.base.api.response.BaseResponse;
import com.dorvivia.main.oss.bean.TencentOSSInfo;

import retrofit2.Call;
import retrofit2.http.GET;

public interface TencentOssApi {

    @GET("api/system/getTencentCosSts")
    Call<BaseResponse<TencentOSSInfo>> fetchOssInfo();
}
