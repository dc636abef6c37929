/*
 * Retrofit calls for live rooms: creating, joining, leaving and closing a room, editing its notice
 * and title, sending a heartbeat, the mic-seat flow of applying, inviting, agreeing, leaving and
 * kicking, the seated and unseated user lists, the hot and followed room feeds and the IM user
 * signature. The no-argument calls leaveRoom, heartbeat and closeRoom carry no room id in their
 * path, query or body. List reads page through offset and limit query parameters, while
 * getApplyMcList returns a page but takes its parameters from the request body.
 */
package com.dorvivia.main;

import com.dorvivia.base.api.response.BaseResponse;
import com.dorvivia.base.api.response.DataPageInfoWrapper;
import com.dorvivia.main.bean.BeanCreateRoomInfo;
import com.dorvivia.main.bean.BeanDetailRoomInfo;
import com.dorvivia.main.bean.BeanDetailUser;
import com.dorvivia.main.bean.BeanHomeRoom;
import com.dorvivia.main.bean.BeanIMUserSignWrapper;
import com.dorvivia.main.bean.BeanInviteUserInfo;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Offset 0 and limit 20 become getHotRoomList?offset=0&limit=20. joinRoom puts the int room id in
 * the path, giving api/room/joinRoom/42, whereas getRoomInfo sends it as ?roomId=42. getMcUserList
 * and getOtherUserList take a boxed Integer, and a null value makes Retrofit leave roomId out of
 * the URL. The seated user list comes back as a plain list, while the other user list is paged.
 */
public interface RoomApi {

    //加入房间
    @POST("api/room/joinRoom/{roomId}")
    public Call<BaseResponse<Object>> joinRoom(@Path("roomId") int roomId);

    //获取房间信息
    @GET("api/room/getRoomInfo")
    public Call<BaseResponse<BeanDetailRoomInfo>> getRoomInfo(@Query("roomId") int roomId);

    //更新房间公告
    @POST("api/room/updateNotice")
    public Call<BaseResponse<Object>> updateNotice(@Body RequestBody body);

    //更新房间标题
    @POST("api/room/updateTitle")
    public Call<BaseResponse<Object>> updateTitle(@Body RequestBody body);

    //创建房间
    @POST("api/room/createRoom")
    public Call<BaseResponse<BeanCreateRoomInfo>> createRoom(@Body RequestBody body);

    //用户离开房间
    @POST("api/room/leaveRoom")
    public Call<BaseResponse<Object>> leaveRoom();

    //心跳
    @POST("api/roomuser/heartHeat")
    public Call<BaseResponse<Object>> heartbeat();

    //关闭房间
    @POST("api/room/closeRoom")
    public Call<BaseResponse<Object>> closeRoom();

    //请求上麦
    @POST("api/roomuser/applyMc")
    public Call<BaseResponse<Object>> applyMc(@Body RequestBody body);

    //获取申请连麦
    @POST("api/roomuser/getApplyMcList")
    public Call<BaseResponse<DataPageInfoWrapper<BeanInviteUserInfo>>> getApplyMcList(@Body RequestBody body);

    //用户主动离开麦位
    @POST("api/roomuser/leaveMc")
    public Call<BaseResponse<Object>> leaveMc(@Body RequestBody body);

    //主播踢出麦位
    @POST("api/roomuser/kickLeaveMc")
    public Call<BaseResponse<Object>> kickLeaveMc(@Body RequestBody body);

    //同意或拒绝用户请求
    @POST("api/roomuser/updateApplyMc")
    public Call<BaseResponse<Object>> updateApplyMc(@Body RequestBody body);

    //邀请用户上麦
    @POST("api/roomuser/inviteMc")
    public Call<BaseResponse<Object>> inviteMc(@Body RequestBody body);

    //上麦用户同意或拒绝上麦邀请
    @POST("api/roomuser/agreeMc")
    public Call<BaseResponse<Object>> agreeMc(@Body RequestBody body);

    // 获取房间麦上用户列表
    @GET("api/roomuser/getMcUserList")
    public Call<BaseResponse<ArrayList<BeanDetailUser>>> getMcUserList(@Query("roomId") Integer roomId);

    // 获取房间麦下用户列表
    @GET("api/roomuser/getOtherUserList")
    public Call<BaseResponse<DataPageInfoWrapper<BeanDetailUser>>> getOtherUserList(@Query("roomId") Integer roomId, @Query("offset") int offset,
                                                                                   @Query("limit") int limit);

    //获取热门房间列表
    @GET("api/room/getHotRoomList")
    public Call<BaseResponse<DataPageInfoWrapper<BeanHomeRoom>>> getHotRoomList(@Query("offset") int offset,
                                                                                  @Query("limit") int limit);

    //获取我关注的主播房间列表
    @GET("api/room/getFollowUserRoomList")
    public Call<BaseResponse<DataPageInfoWrapper<BeanHomeRoom>>> getFollowRoomList(@Query("offset") int offset,
                                                                               @Query("limit") int limit);

    //获取im用户签名信息
    @POST("api/im/getUserSign")
    public Call<BaseResponse<BeanIMUserSignWrapper>> getImUserSign();

}
