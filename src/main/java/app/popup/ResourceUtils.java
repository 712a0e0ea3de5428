/*
 * Looks up resource ids by name in the app's own package through getIdentifier, which returns 0
 * when no resource of that name and type exists.
 */
package app.popup;

import android.content.Context;

/**
 * 
 * 资源获取工具类
 * 
 */
public class ResourceUtils {
	
	public static int getIdId(Context context,String name){
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
	public static int getLayoutId(Context context, String name){
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}
	public static int getDimenId(Context context, String name){
		return context.getResources().getIdentifier(name, "dimen", context.getPackageName());
	}
}
