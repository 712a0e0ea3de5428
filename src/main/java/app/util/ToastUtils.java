/*
 * Shows the given text as a short toast in the given context.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context , String info){
        Toast.makeText(context,info,Toast.LENGTH_SHORT).show();
    }
}
