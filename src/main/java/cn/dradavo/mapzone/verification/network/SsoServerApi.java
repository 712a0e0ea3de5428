/*
 * Declares the same three captcha calls under sso-service/verify/. RetrofitUtils builds this proxy
 * against BaseUrl, so these paths are resolved from BaseUrl.
 */
package cn.dradavo.mapzone.verification.network;

import cn.dradavo.mapzone.verification.model.CaptchaCheckIt;
import cn.dradavo.mapzone.verification.model.CaptchaGetIt;
import cn.dradavo.mapzone.verification.model.WordCaptchaGetIt;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * As in the other two interfaces, the image fetch and the word captcha fetch share one path and
 * differ only in the reply type Gson fills.
 */
public interface SsoServerApi {
    /**
     * 获取验证码需要的图片
     */
    @POST("sso-service/verify/getCaptcha")
    Observable<BaseResponse<CaptchaGetIt>> getAsync(@Body RequestBody body);

    /**
     * 验证选择的点
     */
    @POST("sso-service/verify/checkCaptcha")
    Observable<BaseResponse<CaptchaCheckIt>> checkAsync(@Body RequestBody body);

    /**
     * 获取文字验证码
     */
    @POST("sso-service/verify/getCaptcha")
    Observable<BaseResponse<WordCaptchaGetIt>> getWordCaptchaAsync(@Body RequestBody body);
}
