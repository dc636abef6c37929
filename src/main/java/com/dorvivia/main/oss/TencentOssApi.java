package com.dorvivia.main.oss;

import com.dorvivia.base.api.response.BaseResponse;
import com.dorvivia.main.oss.bean.TencentOSSInfo;

import retrofit2.Call;
import retrofit2.b.f;

public interface TencentOssApi {

    /**
     * The single request; BaseResponse wraps the returned TencentOSSInfo.
     */
    @f(a = "api/system/getTencentCosSts")
    Call<BaseResponse<TencentOSSInfo>> fetchOssInfo();
}
