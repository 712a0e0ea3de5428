/*
 * Declares the same three captcha calls under the verify/ paths. RetrofitUtils builds this
 * interface twice, once against BaseUrl and once against TILEUrl.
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
 * Here too, both fetch calls share one path and differ only in their reply type.
 */
public interface MspServerV2Api {

	/**
	 * 获取验证码需要的图片
	 */
	@POST("verify/getCaptcha")
	Observable<BaseResponse<CaptchaGetIt>> getAsync(@Body RequestBody body);

	/**
	 * 验证选择的点
	 */
	@POST("verify/checkCaptcha")
	Observable<BaseResponse<CaptchaCheckIt>> checkAsync(@Body RequestBody body);

	/**
	 * 获取文字验证码
	 */
	@POST("verify/getCaptcha")
	Observable<BaseResponse<WordCaptchaGetIt>> getWordCaptchaAsync(@Body RequestBody body);
}
