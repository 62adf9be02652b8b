package com.brivirel.sleep.retrofit.http;

import com.brivirel.sleep.bean.ContactModel;
import com.brivirel.sleep.bean.Res_vipConfigBean;
import com.brivirel.sleep.bean.ShareModel;
import com.brivirel.sleep.bean.SleepSourceBean;
import com.brivirel.sleep.bean.UserModel;
import com.brivirel.sleep.retrofit.http.bean.BaseEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 睡眠业务接口，token 由拦截器放在请求头
 */
public interface API_Sleep {

    /**
     * 游客登录
     * @param platform 平台，1 为 Android
     */
    @FormUrlEncoded
    @POST("api/user/loginSkip")
    Observable<BaseEntity<UserModel>> loginSkip(@Field("platform") String platform, @Field("device_id") String deviceId);

    /**
     * 退出登录
     */
    @POST("api/user/loginOut")
    Observable<BaseEntity<Object>> loginOut();

    /**
     * 注销账户
     */
    @POST("api/user/cancel")
    Observable<BaseEntity<Object>> cancel();

    /**
     * 当前用户信息
     */
    @GET("api/user/baseInfo")
    Observable<BaseEntity<UserModel>> baseInfo();

    /**
     * 绑定账号，参数顺序与 LoginActivity 传入的一致
     * @param code 登录方式：mobile、qq、wx
     * @param account QQ/微信的 openid
     */
    @FormUrlEncoded
    @POST("api/user/bindUser")
    Observable<BaseEntity<UserModel>> bindUser(@Field("code") String code, @Field("account") String account,
                                               @Field("avatar") String avatar, @Field("nickname") String nickname,
                                               @Field("mobile") String mobile);

    /**
     * 反馈建议
     */
    @Multipart
    @POST("api/feedback/suggestion")
    Observable<BaseEntity<Object>> suggestion(@Part("text") String text, @Part("mobile") String mobile,
                                              @Part List<MultipartBody.Part> files);

    /**
     * 分享配置
     */
    @GET("api/config/share")
    Observable<BaseEntity<ShareModel>> shareConfig();

    /**
     * 客服信息
     */
    @GET("api/config/contact")
    Observable<BaseEntity<ContactModel>> contact();

    /**
     * VIP 套餐
     */
    @GET("api/vip/config")
    Observable<BaseEntity<List<Res_vipConfigBean>>> getConfig();

    /**
     * 下单
     * @param payCompany ali 或 wx
     */
    @FormUrlEncoded
    @POST("api/vip/order")
    Observable<BaseEntity<Object>> order(@Field("config_id") int configId, @Field("pay_company") String payCompany);

    /**
     * 素材列表
     * @param sourceType 分类（288 助眠、1 冥想课程、90 白噪音）或上级素材的 resource_id
     */
    @GET("api/source/list")
    Observable<BaseEntity<List<SleepSourceBean>>> sleepSource(@Query("source_type") int sourceType);

    /**
     * 下载素材文件
     */
    @Streaming
    @GET
    Observable<ResponseBody> downloadSource(@Url String fileUrl);
}
