/*
 * Declares the backend's HTTP endpoints as Retrofit methods. RetrofitClient.service builds the
 * implementation, so each relative path resolves against the base URL set there, and every call
 * carries the X-TOKEN and User-Agent headers added by its interceptor. Each method returns an
 * RxJava Observable that sends its request only when subscribed. Responses typed BaseResult can go
 * through RxResultCompat.handleResult, which emits the data only for ERRNO_SUCCESS. BaseIntResult
 * and the other types reach subscribers just as Gson parsed them. POST bodies arrive as
 * ready-built RequestBody objects, so the caller chooses their content and media type.
 */
package com.welrizo.jmq.net

import com.welrizo.jmq.data.res.AccessTokenBean
import com.welrizo.jmq.data.res.AppVersionBean
import com.welrizo.jmq.data.res.ArticlesListData
import com.welrizo.jmq.data.res.BaseIntResult
import com.welrizo.jmq.data.res.BaseResult
import com.welrizo.jmq.data.res.FindBannerData
import com.welrizo.jmq.data.res.MineInfo
import com.welrizo.jmq.data.res.NetRecordInfo
import com.welrizo.jmq.data.res.RecordResponse
import com.welrizo.jmq.data.res.Records
import com.welrizo.jmq.data.res.SettingBean
import com.welrizo.jmq.data.res.UserInfo
import com.welrizo.jmq.data.res.WeChatInfoBean

import io.reactivex.Observable

import okhttp3.RequestBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

interface ApiService {

    // 发送验证码接口
    @GET("jmq-app-inf/app/passport/verifycode")
    fun sendVerifyCode(@Query("passport") passport: String,
                       @Query("platform") platform: String,
                       @Query("sign") sign: String): Observable<BaseIntResult>

    // 微信登录
    @POST("jmq-app-inf/app/passport/wechat/login")
    fun loginWeChat(@Body body: RequestBody): Observable<BaseResult<UserInfo>>

    // 手机号登录
    @POST("jmq-app-inf/app/passport/login")
    fun login(@Body body: RequestBody): Observable<BaseResult<UserInfo>>

    // 退出登录
    @GET("jmq-app-inf/app/passport/logout")
    fun logOut(): Observable<BaseIntResult>


    // 我的信息
    @GET("jmq-app-inf/app/person/home")
    fun mineInfo(): Observable<BaseResult<MineInfo>>

    // 跑步记录页面
    @GET("jmq-app-inf/app/person/records")
    fun records(@Query("timestamp") timestamp: Int,
                @Query("offset") offset: Int,
                @Query("pageSize") pageSize: Int): Observable<NetRecordInfo>

    /**
     * Uses the same path and query parameters as records, but Gson parses the response into
     * Records instead of NetRecordInfo; the timestamp, offset and pageSize values go out exactly
     * as given.
     */
    @GET("jmq-app-inf/app/person/records")
    fun getPersonRecords(@Query("timestamp") timestamp: Int,
                         @Query("offset") offset: Int,
                         @Query("pageSize") pageSize: Int): Observable<Records>


    /**
     * Exchanges a WeChat authorization code for an access token. The query keys come from
     * NetConstants, and the grant_type value that pairs with them is
     * NetConstants.WE_CHAT_VALUE_GRANT_TYPE. Like every path here, it resolves against the
     * Retrofit base URL.
     */
    @GET("sns/oauth2/access_token")
    fun getWeChatAccessToken(@Query(NetConstants.WE_CHAT_KEY_APP_ID) app_id: String,
                             @Query(NetConstants.WE_CHAT_KEY_SECRET) secret: String,
                             @Query(NetConstants.WE_CHAT_KEY_CODE) code: String,
                             @Query(NetConstants.WE_CHAT_KEY_GRANT_TYPE) type: String): Observable<AccessTokenBean>

    /**
     * Takes the access token and openid that getWeChatAccessToken returns; both query keys come
     * from NetConstants.
     */
    @GET("sns/userinfo")
    fun getWeChatInfo(@Query(NetConstants.WE_CHAT_KEY_ACCESS_TOKEN) access_token: String,
                      @Query(NetConstants.WE_CHAT_KEY_OPEN_ID) openid: String): Observable<WeChatInfoBean>

    /**
     * Has no parameters, so the request names the user only through the X-TOKEN header that
     * RetrofitClient adds.
     */
    @GET("jmq-app-inf/app/device/list")
    fun getDeviceList(): Observable<BaseIntResult>

    /**
     * Sends no device identifier in the request itself; only the interceptor's headers go with it.
     */
    @GET("jmq-app-inf/app/device/delete")
    fun deleteBleDevice(): Observable<BaseIntResult>

    /**
     * The caller-built body alone describes the device being inserted.
     */
    @POST("jmq-app-inf/app/device/insert")
    fun insertBleDevice(@Body body: RequestBody): Observable<BaseIntResult>

    /**
     * Returns AppVersionBean directly rather than a BaseResult, so handleResult cannot be composed
     * onto it.
     */
    @GET("jmq-app-inf/app/version")
    fun getAppVersion(): Observable<AppVersionBean>

    // 获取用户信息
    @GET("jmq-app-inf/app/user/info")
    fun loadSettingInfo(): Observable<BaseResult<SettingBean>>

    // 编辑用户信息
    @POST("jmq-app-inf/app/user/update")
    fun updateUserInfo(@Body body: RequestBody): Observable<BaseIntResult>

    /**
     * Lives under the jmq-exp-inf prefix, yet still resolves against the same base URL as the
     * jmq-app-inf endpoints.
     */
    @GET("jmq-exp-inf/explorer/meta-data")
    fun getBannerData(): Observable<BaseResult<FindBannerData>>

    // 获取主题
    @GET("jmq-exp-inf/explorer/theme-articles")
    fun getThemeArticles(@Query("image_type") image_type: String,
                         @Query("timestamp") timestamp: Int,
                         @Query("size") size: Int,
                         @Query("refresh") refresh: Boolean): Observable<BaseResult<ArticlesListData>>

    // App 状态
    @POST("jmq-app-inf/app/status")
    fun getAppStatus(@Body body: RequestBody): Observable<BaseIntResult>

     // 保存跑步数据
    @POST("jmq-app-inf/app/record/insert")
    fun sendUploadRecord(@Body body: RequestBody): Observable<BaseResult<RecordResponse>>


    /**
     * The Bluetooth record endpoints from here through save-failure send no query or body, so each
     * request carries only the headers.
     */
    @GET("jmq-exp-inf/app/bluetooth/save-bind")
    fun sendBleBindRecord(): Observable<BaseIntResult>

    @GET("jmq-exp-inf/app/bluetooth/save-open")
    fun sendBleOpenRecord(): Observable<BaseIntResult>

    @GET("jmq-exp-inf/app/bluetooth/save-state")
    fun sendBleStateRecord(): Observable<BaseIntResult>

    @GET("jmq-exp-inf/app/bluetooth/save-operation")
    fun sendBleOperationRecord(): Observable<BaseIntResult>

    @GET("jmq-exp-inf/app/bluetooth/save-scan-result")
    fun uploadScanResult(): Observable<BaseIntResult>

    @GET("jmq-exp-inf/app/bluetooth/check-state")
    fun sendBleCheckStateRecord():Observable<BaseIntResult>
    @GET("jmq-exp-inf/app/bluetooth/save-failure")
    fun sendBleFailedRecord():Observable<BaseIntResult>

    /**
     * The caller-built body alone holds the run journal entry.
     */
    @POST("jmq-app-inf/app/record_journal/insert")
    fun sendRunJournalRecord(@Body body: RequestBody):Observable<BaseIntResult>

}
