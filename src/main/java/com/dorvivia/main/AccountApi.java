/*
 * Declares the Retrofit service for login, verification codes, profile reads and edits, follow and
 * unfollow, the follow and follower lists and room invitations. Retrofit generates the
 * implementation, and each method only builds a Call that the caller must execute or enqueue. A
 * Call runs once, so a retry needs clone(). Every endpoint here is a POST, reads included, each
 * path resolves against the Retrofit base URL, and each reply is parsed as a BaseResponse around
 * the declared payload type.
 */
package com.dorvivia.main;

import com.dorvivia.base.User;
import com.dorvivia.base.api.response.BaseResponse;
import com.dorvivia.base.api.response.DataPageInfoWrapper;
import com.dorvivia.main.bean.BeanFansFollow;
import com.dorvivia.main.bean.BeanInviteFriendInfo;
import com.dorvivia.main.bean.BeanResultUserInfo;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface AccountApi {
    //登录
    @POST("api/account/login")
    public Call<BaseResponse<User>> login(@Body RequestBody body);

    //登出
    @POST("api/account/logOut")
    public Call<BaseResponse<Object>> logOut();

    //发送手机验证码
    @POST("api/account/sendCode")
    public Call<BaseResponse<Object>> sendCode(@Body RequestBody body);

    //获取用户信息
    @POST("api/userinfo/getUserInfo/{uid}")
    public Call<BaseResponse<BeanResultUserInfo>> getUserInfo(@Path("uid") String uid);

    //关注
    @POST("api/follow/addFollow/{uid}")
    public Call<BaseResponse<Object>> addFollow(@Path("uid") String uid);

    //取关
    @POST("api/follow/delFollow/{uid}")
    public Call<BaseResponse<Object>> delFollow(@Path("uid") String uid);
    // 更新头像
    @POST("api/userinfo/updatePhoto")
    public Call<BaseResponse<Object>> updatePhoto(@Body RequestBody body);
    // 更新签名
    @POST("api/userinfo/updateSignature")
    public Call<BaseResponse<Object>> updateSignature(@Body RequestBody body);
    // 更新昵称
    @POST("api/userinfo/updateNickname")
    public Call<BaseResponse<Object>> updateNickname(@Body RequestBody body);

    /**
     * Paged follow list: the reply comes as a DataPageInfoWrapper of BeanFansFollow, and the body
     * holds whatever fields the caller encodes.
     */
    @POST("api/follow/list")
    public Call<BaseResponse<DataPageInfoWrapper<BeanFansFollow>>> getFollowList(@Body RequestBody body);

    @POST("api/follower/list")
    public Call<BaseResponse<DataPageInfoWrapper<BeanFansFollow>>> getFollowerList(@Body RequestBody body);

    //获取房间外的关注列表
    @POST("api/follow/listNotInRoom")
    public Call<BaseResponse<DataPageInfoWrapper<BeanInviteFriendInfo>>> getFollowListNotInRoom(@Body RequestBody body);

    @POST("api/roomuser/inviteFriend")
    public Call<BaseResponse<Object>> inviteFriend(@Body RequestBody body);

}
