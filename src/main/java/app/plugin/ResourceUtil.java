/*
 * Finds a drawable's resource id by name in the app's own package; getIdentifier returns 0 when no
 * drawable has that name.
 */
package app.plugin;

import android.content.Context;

public class ResourceUtil {

    public static int getDrawableId(Context context, String drawableName){
        return context.getResources().getIdentifier(drawableName, "drawable", context.getPackageName());
    }

}
