/*
 * Retrofit calls for the home banner, room and user search, notices and their unread count,
 * notification settings, the blacklist, user reports and the client info upload. Each method only
 * builds a Call that the caller must execute or enqueue. GET methods pass their arguments as query
 * parameters. POST methods take a caller-built RequestBody, a {uid} path segment or nothing at
 * all.
 */
package com.dorvivia.main;

import com.dorvivia.base.api.response.BaseResponse;
import com.dorvivia.base.api.response.DataPageInfoWrapper;
import com.dorvivia.main.bean.BeanBlackListItem;
import com.dorvivia.main.bean.BeanHomeBanner;
import com.dorvivia.main.bean.BeanNotification;
import com.dorvivia.main.bean.BeanNotificationCount;
import com.dorvivia.main.bean.BeanNotificationStatus;
import com.dorvivia.main.bean.BeanSearchRoom;
import com.dorvivia.main.bean.BeanSearchUser;
import com.dorvivia.main.bean.DataSearch;

import java.util.ArrayList;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface MiscApi {

    //获取轮播图信息
    @GET("api/system/getBanner")
    public Call<BaseResponse<ArrayList<BeanHomeBanner>>> getBanner();

    /**
     * The fixed c=room query stays in the path and Retrofit appends page, size and s after it in
     * parameter order. For example, page 1, size 20 and keyword abc give
     * apisearch?c=room&page=1&size=20&s=abc. A null keyword drops the s parameter.
     */
    @GET("api/search/apisearch?c=room")
    public Call<BaseResponse<DataSearch<BeanSearchRoom>>> searchRooms(@Query("page") int page, @Query("size") int size, @Query("s") String keyword);

    //移出黑名单
    @POST("api/blacklist/remove/{uid}")
    public Call<BaseResponse<Object>> removeFromBlackList(@Path("uid") String uid);

    @POST("api/notice/getList")
    public Call<BaseResponse<DataPageInfoWrapper<BeanNotification>>> getNoticeList(@Body RequestBody body);

    /**
     * Same search endpoint as searchRooms, switched to users by c=user, with BeanSearchUser
     * results.
     */
    @GET("api/search/apisearch?c=user")
    public Call<BaseResponse<DataSearch<BeanSearchUser>>> searchUsers(@Query("page") int page, @Query("size") int size, @Query("s") String keyword);

    @POST("api/notice/getUnReadCount")
    public Call<BaseResponse<BeanNotificationCount>> getUnReadNoticeCount();

    //获取通知状态
    @POST("api/usernotificationsettings/getUserNotificationSettings/{uid}")
    public Call<BaseResponse<BeanNotificationStatus>> getUserNotificationSettings(@Path("uid") String uid);

    //更新通知状态
    @POST("api/usernotificationsettings/saveOrUpdate")
    public Call<BaseResponse<Object>> saveNotificationSettings(@Body RequestBody body);

    //黑名单
    @POST("api/blacklist/list")
    public Call<BaseResponse<DataPageInfoWrapper<BeanBlackListItem>>> getBlackList(@Body RequestBody body);

    //上报用户
    @POST("api/userinfo/report")
    public Call<BaseResponse<Object>> reportUser(@Body RequestBody body);

    //上传用户登录信息
    @POST("api/system/userClient")
    public Call<BaseResponse<Object>> uploadUserClient(@Body RequestBody body);
}
