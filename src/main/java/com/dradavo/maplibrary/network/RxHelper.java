/*
 * Subscribes ApiManage Observables and passes each result to a NetCallback. Each public deploy
 * method first moves the request onto the RxJava IO scheduler and observes results on the Android
 * main thread. It then attaches one of four subscribers, each suited to one response shape:
 * BaseResponse wrappers, AreaBean, a raw JsonElement of areas, or FullAreaBean. All four report
 * transport errors as code -1 with the full stack trace text and a null body as code -2, also
 * logging the latter through ErrorRequestProcess.
 */
package com.dradavo.maplibrary.network;

import app.util.AsyncLog;

import com.dradavo.maplibrary.bean.AreaBean;
import com.dradavo.maplibrary.bean.FullAreaBean;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxHelper {

	private static Subscription subscribe(Observable observable, final NetCallback callback) {

		// The Observable is raw, so items reach onNext as BaseResponse only when the endpoint
		// returns that type.
		return observable.subscribe(new Subscriber<BaseResponse>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				AsyncLog.logInfo("onError: " + e);
				// The stack trace is written into a string so onFailed receives the full exception
				// text, not just its message.
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer stringBuffer = stringWriter.getBuffer();
				callback.onFailed(-1, stringBuffer.toString());
			}

			@Override
			public void onNext(BaseResponse baseResponse) {
				if (baseResponse != null) {
					// Either "1000" or "200" counts as success, and only the unwrapped data goes
					// to onCompleted. For example, code "401" with msg m calls onFailed(401, m)
					// and logs errorMsg.
					if ((baseResponse.getCode()).equals("1000") || (baseResponse.getCode()).equals("200")) {

						callback.onCompleted(baseResponse.getData());

					} else {

						// 处理错误的返回代码
						callback.onFailed(Integer.parseInt(baseResponse.getCode()), baseResponse.getMsg());
						ErrorRequestProcess.codeErrorRequest(baseResponse.getErrorMsg());
					}
				} else {
					callback.onFailed(-2, "返回格式错误");
					ErrorRequestProcess.codeErrorRequest("返回格式错误");
				}
			}
		});
	}

	private static Subscription subscribeByCode(Observable observable, final NetCallback callback) {
		return observable.subscribe(new Subscriber<AreaBean>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				AsyncLog.logInfo("onError: " + e);
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer stringBuffer = stringWriter.getBuffer();
				callback.onFailed(-1, stringBuffer.toString());
			}

			@Override
			public void onNext(AreaBean baseResponse) {
				// The whole AreaBean is passed on, not unwrapped; a false isSuccess is reported
				// with the same -2 as a null body.
				if (null != baseResponse && baseResponse.isSuccess()) {
					callback.onCompleted(baseResponse);
				} else {
					callback.onFailed(-2, "返回格式错误");
					ErrorRequestProcess.codeErrorRequest("返回格式错误");
				}
			}
		});
	}

	private static Subscription subscribeByLonLat(Observable observable, final NetCallback callback) {
		return observable.subscribe(new Subscriber<JsonElement>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				AsyncLog.logInfo("onError: " + e);
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer stringBuffer = stringWriter.getBuffer();
				callback.onFailed(-1, stringBuffer.toString());
			}

			@Override
			public void onNext(JsonElement baseResponse) {
				if (null != baseResponse) {
					// An array is the success shape; a new Gson decodes it into a List of AreaBean
					// for onCompleted.
					if (baseResponse.isJsonArray()) {
						List<AreaBean> areaBeanList = new Gson().fromJson(baseResponse, new TypeToken<List<AreaBean>>() {
						}.getType());
						callback.onCompleted(areaBeanList);
					} else if (baseResponse.getAsJsonObject().has("success")
							&& baseResponse.getAsJsonObject().get("success").getAsString().equals("false")) {
						// A failure reaches onFailed only when success is the string "false" and
						// code, msg and errorMsg are all present. msg and errorMsg are joined with
						// a comma, e.g. onFailed(500, "m,e").
						JsonObject jsonObject = baseResponse.getAsJsonObject();
						if (jsonObject.has("code") && jsonObject.has("msg") && jsonObject.has("errorMsg")) {
							callback.onFailed(jsonObject.get("code").getAsInt(),
									jsonObject.get("msg").getAsString() + "," + jsonObject.get("errorMsg").getAsString());
						}
					}
				} else {
					callback.onFailed(-2, "返回格式错误");
					ErrorRequestProcess.codeErrorRequest("返回格式错误");
				}
			}
		});
	}

	private static Subscription subscribeNoBase(Observable observable, final NetCallback callback) {
		return observable.subscribe(new Subscriber<FullAreaBean>() {
			@Override
			public void onCompleted() {

			}

			@Override
			public void onError(Throwable e) {
				AsyncLog.logInfo("onError: " + e);
				StringWriter stringWriter = new StringWriter();
				PrintWriter printWriter = new PrintWriter(stringWriter);
				e.printStackTrace(printWriter);
				StringBuffer stringBuffer = stringWriter.getBuffer();
				callback.onFailed(-1, stringBuffer.toString());
			}

			@Override
			public void onNext(FullAreaBean baseResponse) {
				// Applies the same gate as the AreaBean subscriber, here to the child-area bean.
				if (null != baseResponse && baseResponse.isSuccess()) {
					callback.onCompleted(baseResponse);
				} else {
					callback.onFailed(-2, "返回格式错误");
					ErrorRequestProcess.codeErrorRequest("返回格式错误");
				}
			}
		});
	}

	/**
	 * 线程控制
	 * 
	 */
	private static Observable threadControl(Observable observable) {
		// observeOn makes onNext and onError run on the Android main thread, so callbacks may
		// touch views. subscribeOn runs the HTTP call on the IO pool wherever it sits in the
		// chain.
		return observable.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io());
	}

	public static Subscription deploy(Observable observable, NetCallback callback) {
		Observable threadControl = threadControl(observable);
		return subscribe(threadControl, callback);
	}

	public static Subscription deployByCode(Observable observable, NetCallback callback) {
		Observable threadControl = threadControl(observable);
		return subscribeByCode(threadControl, callback);
	}

	public static Subscription deployByLonLat(Observable observable, NetCallback callback) {
		Observable threadControl = threadControl(observable);
		return subscribeByLonLat(threadControl, callback);
	}

	public static Subscription deployNoBase(Observable observable, NetCallback callback) {
		Observable threadControl = threadControl(observable);
		return subscribeNoBase(threadControl, callback);
	}

}
