/*
 * Shows a centered confirmation dialog that explains, per Android version, why location or
 * all-files storage access is needed. On confirm it either opens the system all-files access
 * settings page or requests runtime permissions. The caller must supply the host activity, request
 * code and permission array through the setters before the confirm button is tapped, because the
 * click handler reads all three. Views are bound and filled in onCreateView, while window size and
 * dimming are applied in onStart, once the dialog window exists.
 */
package app.download;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import cn.dradavo.lincao.portal.R;

public class PermissionDialogFragment extends DialogFragment {

    /**
     * Supplied by the caller. It builds the package URI and receives the permission request
     * result, tagged with requestCode.
     */
    private Activity activity;
    private int requestCode;
    private String[] permissions;

    private TextView titleView, sureButton;
    private TextView contentTitleView, contentView;

    private View.OnClickListener sureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.tv_sure) {
                dismiss();
                // On API 30 and above without all-files access, the permissions array is not
                // requested at all; the user is sent instead to the all-files access settings
                // screen for this app, identified by the package: URI.
                if (android.os.Build.VERSION.SDK_INT >= 30 && !Environment.isExternalStorageManager()) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    intent.setData(uri);
                    startActivity(intent);
                } else {
                    androidx.core.app.ActivityCompat.requestPermissions(activity, permissions, requestCode);
                }
            }
        }
    };
    
    
    //内容设置
    private void setupContent() {
        String appName = getResources().getString(com.draderio.R.string.app_name);
        titleView.setText(appName);
        //权限说明
        String contentTitle ="["+appName+"]需要申请以下授权以保证程序的激活与正常使用，请在后续弹出的系统授权窗口里均选择允许。";

        String content ="<font color='#333333'><b>[获取设备位置信息权限]:</b>用于定位，导航<br/></font>";
        // Four cases: API 30+ without all-files access gets only the storage message and an empty
        // title; API 30+ with access and API 29 get the title without brackets and the HTML
        // location text; below 29 keeps the bracketed title with plain location text.
        if (android.os.Build.VERSION.SDK_INT >= 30) {
            if (!Environment.isExternalStorageManager()) {
                content = "因Android11之后的文件存储权限的改版，为保证["+appName+"]数据加载、编辑等功能的正常使用，请允许程序访问全部文件的权限";
                contentTitle = "";
            }else {
                contentTitle = appName+"需要申请以下授权以保证程序的激活与正常使用，请在后续弹出的系统授权窗口里均选择允许。";
            }
        }else if(android.os.Build.VERSION.SDK_INT<30&&android.os.Build.VERSION.SDK_INT!=29){
            content ="[获取设备位置信息权限]:用于定位，导航\n";
        }else {
            contentTitle = appName+"需要申请以下授权以保证程序的激活与正常使用，请在后续弹出的系统授权窗口里均选择允许。";
        }
        // An empty title arises only on the API 30+ no-access branch, so only that case hides the
        // title and sets the message as plain text. Every other case indents the title and parses
        // the message as HTML so the font and bold tags render.
        if (TextUtils.isEmpty(contentTitle)) {
            contentTitleView.setVisibility(View.GONE);
            contentView.setText(content);
        }else{
            contentTitleView.setVisibility(View.VISIBLE);
            contentTitleView.setText(buildContentSpannableString(contentTitle));
            contentView.setText(Html.fromHtml(content));
        }
    }

    //控件关联
    private void bindViews(View root) {
        titleView = root.findViewById(com.lorvetec_utils_camera.R.id.tv_title);
        contentTitleView = root.findViewById(R.id.tv_content_title);
        contentView = root.findViewById(R.id.tv_content);
        sureButton = root.findViewById(R.id.tv_sure);
        sureButton.setOnClickListener(sureClickListener);
    }

    private void configureWindow() {
        Window window = getDialog().getWindow();
        window.setGravity(Gravity.CENTER);
        window.getDecorView().setPadding(0,0,0,0);
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //背景暗度
        window.setDimAmount(0.2F);

        WindowManager.LayoutParams params = window.getAttributes();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // The width is at least 320dp and widens to half the screen on large displays. For
        // example, with density 2.0 and widthPixels 1080, max(640, 540) gives 640px.
        params.width = Math.max((int) (320 * metrics.density), metrics.widthPixels / 2);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        // Only taps outside are blocked here; the dialog's cancelable flag is left unchanged.
        getDialog().setCanceledOnTouchOutside(false);
        window.setAttributes(params);
        // Clearing these flags lets the dialog window take focus and interact with the soft
        // keyboard, which is requested visible on the next line.
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    // Prefixes two invisible characters so the first line appears indented
    private SpannableStringBuilder buildContentSpannableString(String content) {
        String text = "\u7f29\u8fdb"+content;
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan indentSpan = new ForegroundColorSpan(Color.TRANSPARENT);
        // The span covers exactly indexes 0 to 2, the two prefixed characters, so they keep their
        // width but draw transparently while the title text stays visible.
        builder.setSpan(indentSpan, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return builder;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL,com.calvira.R.style.SplashErrorDialogTheme);
    }

    //加载布局
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        // bindViews must run before setupContent, since setupContent writes into the fields it
        // assigns.
        View view = inflater.inflate(R.layout.fragment_show_permissions_dialog, container, false);
        bindViews(view);
        setupContent();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        configureWindow();
    }

    public void setActivity(Activity activity){
        this.activity = activity;
    }

    public void setRequestCode(int requestCode){
        this.requestCode = requestCode;
    }

    public void setPermissions(String[] permissions){
        this.permissions = permissions;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment by tag alone, with no container. Commit schedules the add rather than
        // running it immediately.
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.add(this, tag);
        transaction.commit();
    }

}
