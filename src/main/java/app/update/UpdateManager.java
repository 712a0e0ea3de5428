/*
 * Singleton that decides when to ask the server for update info. checkUpdate stores the activity.
 * It then either posts a delayed check until WAIT_TIME has passed since the first call, or calls
 * checkUpdateIfDue, which sends a request only once UPDATE_INTERVAL has passed since
 * lastCheckTime. Results return through UpdateCallback and UpdateResultTask, which write
 * lastCheckTime, lastPromptedVersion and latestInfo back into the package-private fields.
 * setProductInfo must come first: until both ids are set, checkUpdate and destroy do nothing.
 */
package app.update;

import android.app.Activity;
import android.text.TextUtils;

import app.callback.ResultHandler;
import app.util.ApkInstaller;

import com.dradavo.update.bean.NetStateReceiver;

import java.util.List;

/**
 * 使用前：
 * <ol><li>调用setProductInfo方法设置 产品ID 和 应用编码。</li>
 * <li>在activity中调用checkUpdate检查是否有新版本。</li>
 * <li>回调方法onActivityResult中，调用onActivityResult。</li>
 * </ol>
 */
public class UpdateManager {
	private static UpdateManager instance = new UpdateManager();
	/**
	 * 在这个时间之前不允许检查更新。单位为毫秒。
	 */
	public static int WAIT_TIME = 30 * 1000;

	/**
	 * 版本升级检查的间隔。单位：毫秒。
	 */
	public static int UPDATE_INTERVAL = 1000 * 60 * 30;
	/**
	 * 应用的启动时间，用于避免过早的弹出更新框
	 */
	private long waitStartTime;
	//----------------------↓字段↓-------------------------
	private String productId;
	private String appCode;
	private Activity activity;
	//后台处理的回调。
    ResultHandler callback;
	//----------------↓回传的字段↓---------------
	/**
	 * 最近一次统计更新信息的时间
	 */
	long lastCheckTime;
	/**
	 * 最近一次显示更新的版本号。如果该版本号对应的更新信息已显示，则不再弹出更新框。
	 */
	long lastPromptedVersion;

	/**
	 * 最近一次的版本更新信息
	 */
	AppVersionInfo latestInfo;


	private UpdateManager(){}

	/**
	 * 注册等待检查更新的任务
	 * @return 是否已注册等待任务
	 */
    private boolean scheduleDelayedCheck(final Activity activity){
        // Set only on the first call and never reset, so every later call measures its wait from
        // that moment.
        if(waitStartTime <= 0){
            waitStartTime = System.currentTimeMillis();
        }
        //时间差
        long timeDifference = System.currentTimeMillis() - waitStartTime;
        // For example, a call made 10 s after the first one leaves 30000 - 10000 = 20000 ms, and
        // the check is posted with a 21000 ms delay. A call made after 30 s returns false.
        long millis = WAIT_TIME - timeDifference;
        //等待时间已过
        if(millis <= 0){
            return false;
        }else{
            pendingCheck = new Runnable(){
                public void run(){
                    // Runs with showToast set to false, so the delayed check still obeys the
                    // interval test and shows no error toasts.
                    checkUpdateIfDue(activity, false);
                }
            };
            // Posted on the decor view because destroy removes it through that same view, using
            // this same Runnable.
            activity.getWindow().getDecorView().postDelayed(pendingCheck, millis + 1000);
            return true;
        }

    }

	/**
	 * 待处理的检测更新请求，当WAIT_TIME时间过去之后自动触发该任务。
	 * 如果提前检测了更新，则pendingCheck变量为null。
	 */
    private Runnable pendingCheck = null;


	/**
	 * 标识是否已进行基本设置：<br/>
	 * 已设置了产品ID和应用编码。
	 */
	private boolean configured = false;
	/**
	 * 设置版本更新依赖的产品信息，用于版本检测。由于apk的下载地址与版本信息有关，因此必须先设置这个信息才能检测和下载apk
	 * @param productId 授权编码，即产品id
	 * @param appCode 应用编码或备案编码
	 */
	public void setProductInfo(String productId, String appCode){
		this.productId = productId;
		this.appCode = appCode;
		// True only when both values are non-empty. Clearing either value turns checkUpdate and
		// destroy into no-ops.
		this.configured = !TextUtils.isEmpty(productId) && !TextUtils.isEmpty(appCode);
	}

	public String getProductId(){
		return productId;
	}

	public String getAppCode(){
		return appCode;
	}

	/**
	 * 在activity中实现的onActivityResult中，调用该方法用于处理安装apk回调
	 */
	public void onActivityResult(Activity activity, int requestCode){

		//安装apk的请求码
		if(requestCode == 653){
			// When the request code matches, the apk that ApkInstaller last recorded is installed
			// again, if one was recorded.
			String lastInstallApk = ApkInstaller.getLastInstallApk();
			if(!TextUtils.isEmpty(lastInstallApk))ApkInstaller.installApkDefault(activity, lastInstallApk);
		}
	}

	/**
	 * 对应activity的onDestroy方法。
	 * 注销网络监听等。
	 */
	public void destroy(Activity activity){
		if(!configured) return;
		// Cancels the delayed check, unregisters the network listener that a -2 result may have
		// registered, and drops the stored activity.
		if(pendingCheck != null){
			activity.getWindow().getDecorView().removeCallbacks(pendingCheck);
			pendingCheck = null;
		}
		NetStateReceiver.unregister(activity);
		this.activity = null;
	}

	/**
	 * 应在MainActivity的onCreate启动完成时调用该方法，用来检测新版本
	 * @param activity 启动该方法的activity，用于弹出更新框。
	 */
	public void checkUpdate(Activity activity){
		if(!configured) return;
		this.activity = activity;
		//注册等待，避免启动软件太快弹出版本更新
		boolean scheduled = scheduleDelayedCheck(activity);
		// If a delayed check was posted, it will run later. Otherwise the wait is over, and the
		// interval rule decides.
		if(scheduled)return;
		//其它情况下，超过检测时间间隔才再次检测
		checkUpdateIfDue(activity,false);
	}

	/**
	 * 在activity中调用该方法，检查是否有新版本。
	 * 必须先调用setProductInfo设置产品id和应用编码。
	 * @param showToast 是否弹出toast信息。
	 */
	public void requestUpdateInfo(final Activity activity, String productId, String appCode, final boolean showToast){
		if(activity == null) return;
		if(TextUtils.isEmpty(productId) || TextUtils.isEmpty(appCode)){
			activity.runOnUiThread(new Runnable(){
				public void run(){
				}
			});
			return;
		}
		//请求更新信息
		UpdateHelper.requestAppInfo(activity, productId, appCode, new UpdateCallback(this,activity,showToast));
	}

	/**
	 * 如果间隔足够，则请求更新信息
	 * @param showToast 是否弹出toast信息。
	 */
	public void checkUpdateIfDue(Activity activity, boolean showToast){
		//间隔足够大才检查
		long currentTimeMillis = System.currentTimeMillis();
		// For example, with lastCheckTime at 0 the test passes. After a success 10 minutes ago,
		// 600000 < 1800000, so no request is sent.
		if(currentTimeMillis - lastCheckTime >= UPDATE_INTERVAL){
			requestUpdateInfo(activity, this.productId, this.appCode, showToast);
		}
	}

	/**
	 * 返回单例。
	 */
	public static UpdateManager getInstance(){
		return instance;
	}

	/**
	 * Registered with NetStateReceiver after a -2 result. A non-negative code re-runs
	 * checkUpdateIfDue with the stored activity, and requestUpdateInfo ignores the call if destroy
	 * has set that activity to null.
	 */
	ResultHandler<Object> retryCallback = new ResultHandler<Object>(){
		@Override
		protected void onResult(int code, String msg, Object data) throws Exception{
			if(code >= 0){
				checkUpdateIfDue(activity, false);
			}
		}
	};

	public void clearCallback(){
		// The cast picks the raw setCallback overload for the null argument.
		setCallback((ResultHandler) null);
	}

	public void fetchUpdateLogs(Activity activity, ResultHandler<List<UpdateLog>> handler){
        // Uses the stored ids. If setProductInfo has not set them, the handler receives -1.
        UpdateHelper.requestUpdateLogs(activity, productId, appCode, handler);
    }

	/**
	 * 设置后台处理的回调方法。每次得到更新信息的结果后回调，通知ui层进行界面处理。
	 */
	public void setCallback(ResultHandler callback){
        // UpdateResultTask calls this on the UI thread for every result, errors included, before
        // any toast or dialog.
        this.callback = callback;
    }
}
