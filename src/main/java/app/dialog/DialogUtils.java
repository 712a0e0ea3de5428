/*
 * Static helpers that show CustomDialogBuilder dialogs and toasts. Every dialog helper follows one
 * order: build with a type, fill the title and content, call create(), attach a
 * DialogClickListener holding the created dialog to all button views, then show. The listener is
 * attached after create() because it must hold the dialog, and it replaces the builder's own click
 * handlers, so every button click goes through DialogClickListener. ClickHandler is the callback
 * base and wraps onHandle with error routing.
 */
package app.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import app.callback.DialogClickHandler;
import app.util.AppConfig;

import com.calvira.dradavo.error.ErrorHandler;
import com.calvira.R;

public class DialogUtils {

	public static final int TOAST_TIME_SHORT = Toast.LENGTH_SHORT;
	public static final int TOAST_TIME_LONG = Toast.LENGTH_LONG;
	public static final int TOAST_TYPE_INFO = Color.WHITE;
	public static final int TOAST_TYPE_ERROR = Color.RED;
	public static final int TOAST_TYPE_WARN = Color.BLUE;

	/**
	 * Subclasses implement onHandle and tell buttons apart by comparing v.getId() with
	 * BUTTON_POSITIVE or BUTTON_NEGATIVE. After a confirm click onHandle must dismiss the dialog,
	 * because DialogClickListener does not.
	 */
	public static abstract class ClickHandler extends ErrorHandler {
		public static int BUTTON_POSITIVE = R.id.dialog_sure ;
		public static int BUTTON_NEGATIVE = R.id.dialog_cancel;
		
		public abstract void onHandle(View v,Dialog dialog) throws Exception;
		
		@Deprecated
		public final void dispatchClick(View v,Dialog dialog) throws Exception {
			try {
				onHandle(v,dialog);
			} catch (Exception e) {
				e.printStackTrace();
				if(!onError(e,v.getContext(),v))
					defErrorHandle(e,v.getContext(),v);
			}
			return;
		}
	}
	
	/**
	 * Backs getInstance and the instance method showInstanceDialog; the other helpers are static.
	 */
	private static DialogUtils instance = new DialogUtils();

	private DialogUtils() {}

	@Deprecated
	public static DialogUtils getInstance() {
		return instance;
	}

	private static String appName() {
		return AppConfig.getInstance().getUserId();
	}

	/**
	 * Passes appName() as the title, and the dialog has only a confirm button.
	 */
	public static void showConfirmMessage(Context context,String msg){
        showConfirm(context, appName(), msg);
    }

    public static AlertDialog showMessageWithTitle(Context context,String title,String msg) {
		return showConfirmWithCallback(context, title, msg, null);
	}

	public static AlertDialog showMessageDialog(Context context,String msg) {
		return showMessageWithTitle(context, appName(), msg);
	}

	public static AlertDialog showViewWithTitle(Context context, View v, String title, ClickHandler handler) {
		return showCustomViewDialog(context, v, title, null, null, handler);
	}

	public static AlertDialog showCustomView(Context context, String title, View v) {
		return showViewDialog(context, title, true, null, v);
	}

	public static AlertDialog showCustomViewCancelable(Context context, String title, View v, boolean hasScrollView) {
		return showScrollViewDialog(context, title, true, null, v, hasScrollView);
	}

	/**
	 * Always uses the long duration, regardless of the TOAST_TIME constants.
	 */
	public static void showToast(Context context, String msg) {
		Toast m=Toast.makeText(context, msg, Toast.LENGTH_LONG);
		m.show();
	}

	/**
	 * 显示只有确认按钮的提示框
	 * @param title 提示框标题
	 * @param content 提示框内容
	 * @return 对话框句柄
	 */
	public static AlertDialog showConfirm(Context context,String title, String content) {
		// The listener has no callbacks, so any button click just dismisses. Back-key cancel is
		// turned off.
		CustomDialogBuilder builder = new CustomDialogBuilder(context, title, CustomDialogBuilder.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
		builder.setMessage(content).setCancelable(false);
		AlertDialog dialog = builder.create();
		builder.setButtonListeners(new DialogClickListener(dialog));
		dialog.show();
		return dialog;
	}

	/**
	 * 显示只有确认按钮的提示框
	 * @param title 提示框标题
	 * @param content 提示框内容
	 * @return 对话框句柄
	 */
	public static AlertDialog showConfirmWithListener(Context context, String title, String content, ClickHandler listener) {
		// The handler receives confirm clicks and must dismiss the dialog itself.
		CustomDialogBuilder builder = new CustomDialogBuilder(context, title, CustomDialogBuilder.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
		builder.setMessage(content).setCancelable(false);
		AlertDialog dialog = builder.create();
		builder.setButtonListeners(new DialogClickListener(listener, dialog));
		dialog.show();
		return dialog;
	}

	/**
	 * 显示带确认按钮以及取消按钮的提示框
	 * @param content 提示框内容
	 * @return 对话框句柄
	 */
	public static AlertDialog showConfirmAndCancel(Context context, String content, ClickHandler listener) {
		// callOnCancel is true, so the handler sees cancel clicks before the dialog closes; after
		// confirm clicks it must dismiss the dialog itself.
		CustomDialogBuilder builder = new CustomDialogBuilder(context, appName(), CustomDialogBuilder.DIALOG_TYPE_CONFIRM_AND_CANCEL);
		builder.setMessage(content).setCancelable(false);
		AlertDialog dialog = builder.create();
		builder.setButtonListeners(new DialogClickListener(listener, dialog, true));
		dialog.show();
		return dialog;
	}

	public static AlertDialog showCustomViewDialog(Context context, View view, String title, String negativeText,
											String positiveText, ClickHandler listener) {
		// Null button texts keep the layout's labels. callOnCancel is false, so cancel only
		// dismisses and never reaches the handler.
		CustomDialogBuilder builder = new CustomDialogBuilder(context, title, CustomDialogBuilder.DIALOG_TYPE_CONFIRM_AND_CANCEL);
		builder.setView(view)
				.setNegativeText(negativeText)
				.setPositiveText(positiveText)
				.setCancelable(false);
		AlertDialog dialog = builder.create();
		builder.setButtonListeners(new DialogClickListener(listener, dialog));
		dialog.show();
		return dialog;
	}

	/**
	 * 显示只有确认按钮的提示框
	 * @param title 提示框标题
	 * @param content 提示框内容
	 * @return 对话框句柄
	 */
	public static AlertDialog showConfirmWithCallback(Context context,String title, String content, DialogClickHandler listener) {
		CustomDialogBuilder builder = new CustomDialogBuilder(context, title, CustomDialogBuilder.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
		builder.setMessage(content).setCancelable(false);
		AlertDialog dialog = builder.create();
		builder.setButtonListeners(new DialogClickListener(listener, dialog));
		dialog.show();
		return dialog;
	}

	/**
	 * 显示自定义标题以及内容
	 */
	public static AlertDialog showTypedDialog(Context context,String title, String content, boolean isRemoveCancel, ClickHandler listener) {
		// Leaves the dialog cancelable by the back key, as the builder constructor sets it;
		// showViewDialog and showScrollViewDialog do the same.
		CustomDialogBuilder builder = new CustomDialogBuilder(context, title, isRemoveCancel ? CustomDialogBuilder.DIALOG_TYPE_ONLY_SHOW_CONFIRM : CustomDialogBuilder.DIALOG_TYPE_CONFIRM_AND_CANCEL);
		builder.setMessage(content);
		AlertDialog dialog = builder.create();
		builder.setButtonListeners(new DialogClickListener(listener, dialog, true));
		dialog.show();
		return dialog;
	}

	/**
	 * 显示自定义视图
	 */
	public static AlertDialog showViewDialog(Context context,String title, boolean isRemoveCancel, ClickHandler listener, View view) {
		// With a null listener, as passed by showCustomView, clicks only dismiss.
		CustomDialogBuilder builder = new CustomDialogBuilder(context, title, isRemoveCancel ? CustomDialogBuilder.DIALOG_TYPE_ONLY_SHOW_CONFIRM : CustomDialogBuilder.DIALOG_TYPE_CONFIRM_AND_CANCEL);
		builder.setView(view);
		AlertDialog dialog = builder.create();
		builder.setButtonListeners(new DialogClickListener(listener, dialog, true));
		dialog.show();
		return dialog;
	}

	public static AlertDialog showScrollViewDialog(Context context,String title, boolean isRemoveCancel, ClickHandler listener, View view, boolean hasScrollView) {
		CustomDialogBuilder builder = new CustomDialogBuilder(context, title, isRemoveCancel ? CustomDialogBuilder.DIALOG_TYPE_ONLY_SHOW_CONFIRM : CustomDialogBuilder.DIALOG_TYPE_CONFIRM_AND_CANCEL);
		// The view goes into the scroll area when hasScrollView is true, otherwise into the plain
		// content area.
		builder.addContentView(view, hasScrollView);
		AlertDialog dialog = builder.create();
		builder.setButtonListeners(new DialogClickListener(listener, dialog, true));
		dialog.show();
		return dialog;
	}

	/**
	 * 显示带自定义按钮以及取消按钮的提示框
	 * @param title 提示框标题
	 * @param content 提示框内容
	 * @return 对话框句柄
	 */
	public static AlertDialog showTwoButtonDialog(Context context,String title, String content, String negativeText,
										   String positiveText, ClickHandler listener) {
        // Same flow as showConfirmAndCancel, but with the caller's title and button labels.
        CustomDialogBuilder builder = new CustomDialogBuilder(context, title, CustomDialogBuilder.DIALOG_TYPE_CONFIRM_AND_CANCEL);
		builder.setMessage(content)
				.setNegativeText(negativeText)
				.setPositiveText(positiveText)
				.setCancelable(false);
		AlertDialog dialog = builder.create();
        builder.setButtonListeners(new DialogClickListener(listener, dialog, true));
		dialog.show();
		return dialog;
	}

	public AlertDialog showInstanceDialog(Context context, View v, String title, ClickHandler handler) {
		// Does the same as the static showViewWithTitle.
		return DialogUtils.showCustomViewDialog(context, v, title, null, null, handler);
	}
}
