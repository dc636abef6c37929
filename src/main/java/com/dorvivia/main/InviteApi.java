/*
 * Retrofit calls for invite codes: a Boolean invited check, redeeming a code and reading its use
 * count, the last being the only GET here.
 */
package com.dorvivia.main;

import com.dorvivia.base.api.response.BaseResponse;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface InviteApi {
    // 是否有邀请码
    @POST("api/invite/isInvited")
    public Call<BaseResponse<Boolean>> isInvited();

    //使用邀请码
    @POST("api/invite/insert")
    public Call<BaseResponse<Object>> insert(@Body RequestBody body);
    //获取使用次数
    @GET("api/invite/getUseCount")
    public Call<BaseResponse<Integer>> getUseCount();

}
