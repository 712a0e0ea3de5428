/*
 * Applies one app-info result on the UI thread. It stores the result as the manager's latest info
 * and forwards it to the manager's callback. It then reports an error, reports that the installed
 * version is current, or shows a forced or optional update dialog. Only a successful result
 * updates lastCheckTime, and only a shown optional prompt updates lastPromptedVersion.
 */
package app.update;

import android.widget.Toast;

import app.util.ApkInstaller;

import com.dradavo.update.bean.NetStateReceiver;

class UpdateResultTask implements Runnable {

    final AppVersionInfo info;
    final int code;
    final String msg;
    final UpdateCallback callback;

    @Override
    public void run(){

        //转存参数
        callback.manager.latestInfo = info;
        if(callback.manager.callback !=null){
            callback.manager.callback.dispatch(code, msg, info);
        }
        //错误处理。
        if(code < 0){
            if(callback.showToast){
                // A -5 whose server message contains the missing-directory text is reported to the
                // user as being on the latest version.
                if(code == -5 && msg.contains("指定目录不存在")){
                    Toast.makeText(callback.activity, "当前已是最新版本。", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(callback.activity, "检查更新失败：" + msg, Toast.LENGTH_LONG).show();
                }
            }
            if(code == -2){//网络不可用，注册网络监听。
                // Only a network-unavailable result registers the listener, and its retryCallback
                // re-runs checkUpdateIfDue once the network returns.
                NetStateReceiver.register(callback.activity, callback.manager.retryCallback);
            }
            return;
        }
        //记录检查时间。
        callback.manager.lastCheckTime = System.currentTimeMillis();
        long currentVersionCode = ApkInstaller.getVersionCode(callback.activity);
        //当前版本已是最新版本。
        if(currentVersionCode >= info.getVersionCode()){
            if(callback.showToast){
                Toast.makeText(callback.activity, "当前已是最新版本。", Toast.LENGTH_LONG).show();
            }
            return;
        }
        //要求必须更新，则无论是否显示过，都要显示一遍
        if(info.getForceVersionCode() > currentVersionCode){
            UpdateHelper.showUpdateDialog(callback.activity, info, true);
            return ;
        }
        //如果该版本已提示过，且不是手动检查，则不需要显示
        if(callback.manager.lastPromptedVersion == info.getVersionCode() 
                && !callback.showToast){                      
            return;
        }
        UpdateHelper.showUpdateDialog(callback.activity, info, false);
        //记录显示了该版本。
        callback.manager.lastPromptedVersion = info.getVersionCode();
    }

    UpdateResultTask(UpdateCallback callback, AppVersionInfo info, int code, String msg){
        this.callback = callback;
        this.info = info;
        this.code = code;
        this.msg = msg;
    }
}
