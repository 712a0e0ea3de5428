/*
 * Builds and caches one Retrofit proxy for each captcha API. Each static getter builds its proxy
 * lazily under the class lock and then reuses it, so the URL fields must be set before the first
 * call to that getter. A later change to a URL does not reach a proxy that is already built. Three
 * proxies use BaseUrl and one uses TILEUrl, and each gets its own OkHttp client with 10-second
 * timeouts and basic logging.
 */
package cn.dradavo.mapzone.verification.network;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitUtils {
	private static final String TAG = "RetrofitUtils";
	/**
	 * LoginApplication.initSso sets this from the captcha_base_url string. initRetrofit adds a
	 * trailing slash when needed, so "a/b" becomes "a/b/".
	 */
	public static String BaseUrl = "";
	public static String TILEUrl = "";

	/**
	 * Each of these caches the proxy from its getter; it stays null until that getter's first
	 * call.
	 */
	private static MspServerApi mspServerApi;
	private static MspServerV2Api mspServerV2Api;
	private static SsoServerApi ssoServerApi;
	private static MspServerV2Api TILEServerApi;

	public static final int DEFAULT_TIME = 10;

	/**
	 * A second check inside the lock stops a thread that waited on the lock from building another
	 * proxy.
	 */
	public static MspServerApi getMSPServerApi() {
		if(mspServerApi == null){
			synchronized(RetrofitUtils.class){
				if(mspServerApi == null){
					mspServerApi = new RetrofitUtils().getMSPRetrofit();
				}
			}
		}
		return mspServerApi;
	}

	public static MspServerV2Api getMSPServerV2Api() {
		if(mspServerV2Api == null){
			synchronized(RetrofitUtils.class){
				if(mspServerV2Api == null){
					mspServerV2Api = new RetrofitUtils().getMSPV2Retrofit();
				}
			}
		}
		return mspServerV2Api;
	}

	public static SsoServerApi getSSoServerApi() {
		if(ssoServerApi == null){
			synchronized(RetrofitUtils.class){
				if(ssoServerApi == null){
					ssoServerApi = new RetrofitUtils().getSSORetrofit();
				}
			}
		}
		return ssoServerApi;
	}

	public static MspServerV2Api getTILEServerApi() {
		if(TILEServerApi == null){
			synchronized(RetrofitUtils.class){
				if(TILEServerApi == null){
					TILEServerApi = new RetrofitUtils().getTILERetrofit();
				}
			}
		}
		return TILEServerApi;
	}

	/**
	 * Called once per proxy, so each proxy has its own client. Read, connect and write each time
	 * out after DEFAULT_TIME, 10, seconds.
	 */
	private OkHttpClient initOkHttp() {
		HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();

		// Only request lines and status codes are logged, so captcha tokens and keys stay out of the log
		interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

		OkHttpClient httpClient = new OkHttpClient().newBuilder()
				.readTimeout(DEFAULT_TIME, TimeUnit.SECONDS)
				.connectTimeout(DEFAULT_TIME, TimeUnit.SECONDS)
				.writeTimeout(DEFAULT_TIME, TimeUnit.SECONDS)
				.retryOnConnectionFailure(true)
				.addInterceptor(interceptor)
				.build();
		return httpClient;
	}

	private Retrofit initRetrofit(OkHttpClient httpClient) {
		// This rewrites the shared BaseUrl itself, so the added slash stays. Retrofit rejects a
		// base URL whose path lacks a trailing slash. An empty BaseUrl becomes "/", which cannot
		// be parsed as a URL, so the getter throws.
		if (!BaseUrl.endsWith("/") && !BaseUrl.endsWith("\\")) {
			BaseUrl = BaseUrl + "/";
		}
		return new Retrofit.Builder().client(httpClient).baseUrl(BaseUrl)
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();//Rx
	}

	/**
	 * Same slash rule as initRetrofit, applied to TILEUrl.
	 */
	private Retrofit initTileRetrofit(OkHttpClient httpClient) {
		if (! TILEUrl.endsWith("/") && ! TILEUrl.endsWith("\\")) {
			TILEUrl = TILEUrl + "/";
		}
		return new Retrofit.Builder().client(httpClient).baseUrl(TILEUrl)
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();//Rx
	}

	/**
	 * Each of these builds a fresh client and Retrofit on every call; only the static getters
	 * cache the result.
	 */
	public MspServerApi getMSPRetrofit() {
		Retrofit retrofit = initRetrofit(initOkHttp());
		return retrofit.create(MspServerApi.class);
	}

	public MspServerV2Api getMSPV2Retrofit() {
		Retrofit retrofit = initRetrofit(initOkHttp());
		return retrofit.create(MspServerV2Api.class);
	}

	public SsoServerApi getSSORetrofit() {
		Retrofit retrofit = initRetrofit(initOkHttp());
		return retrofit.create(SsoServerApi.class);
	}

	public MspServerV2Api getTILERetrofit() {
		Retrofit retrofit = initTileRetrofit(initOkHttp());
		return retrofit.create(MspServerV2Api.class);
	}
}
