/*
 * Turns an RxJava error into text: for a Retrofit HttpException it returns the text of its raw
 * response, and for any other error it returns the exception's own toString.
 */
package cn.dradavo.mapzone.verification.network;

import retrofit2.HttpException;

public class RxExceptionUtil {

	public static String exceptionHandler(Throwable e) {
		try {
			// The ClassCastException from this cast is what sends non-HTTP errors to the catch.
			HttpException httpException = (HttpException) e;
			return httpException.response().toString();
		} catch (Exception ex) {
			return e.toString();
		}
	}

	private static String convertStatusCode(HttpException httpException) {
        String msg;
        // Gives 5xx, 4xx and 3xx codes each their own fixed message; any other code falls back to
        // the exception's message.
        if (httpException.code() >= 500 && httpException.code() < 600) {
            msg = "\u670d\u52a1\u5668\u5904\u7406\u8bf7\u6c42\u51fa\u9519";
        } else if (httpException.code() >= 400 && httpException.code() < 500) {
            msg = "\u670d\u52a1\u5668\u65e0\u6cd5\u5904\u7406\u8bf7\u6c42";
        } else if (httpException.code() >= 300 && httpException.code() < 400) {
            msg = "\u8bf7\u6c42\u88ab\u91cd\u5b9a\u5411\u5230\u5176\u4ed6\u9875\u9762";
        } else {
            msg = httpException.message();
        }
        return msg;
    }
}
