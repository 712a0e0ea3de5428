/*
 * Declares the Retrofit calls for the aj/captcha paths: fetch a captcha, check it, and fetch a
 * word captcha. Each posts a raw RequestBody and returns an RxJava Observable of the wrapped
 * reply.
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
 * getAsync and getWordCaptchaAsync post to the same path and differ only in the type Gson fills.
 */
public interface MspServerApi {

/**
 * 获取验证码需要的图片
 */
@POST("aj/captcha/get")
Observable<BaseResponse<CaptchaGetIt>> getAsync(@Body RequestBody body);

/**
 * 验证选择的点
 */
@POST("aj/captcha/check")
Observable<BaseResponse<CaptchaCheckIt>> checkAsync(@Body RequestBody body);

/**
 * 获取文字验证码
 */
@POST("aj/captcha/get")
Observable<BaseResponse<WordCaptchaGetIt>> getWordCaptchaAsync(@Body RequestBody body);
}
