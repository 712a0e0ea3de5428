/*
 * Process-wide singleton that maps string aliases to Activity classes and starts the mapped
 * Activity for a result. Callers must register an alias with registerActivity before navigate can
 * resolve it, and navigate does nothing for an alias with no registration.
 */
package app.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.HashMap;

public class ActivityRouter {
    private boolean navigationBlocked = false;
    private static ActivityRouter instance = new ActivityRouter();
    private HashMap<String , Class<?>> activityClasses = new HashMap<>();
    private boolean paused = false;
    private ActivityRouter(){

    }
    /**
     * Returns without doing anything when navigationBlocked is set or the alias has no class.
     * Otherwise the bundle's extras go on a new Intent, and the result comes back to source's
     * onActivityResult with requestCode.
     */
    public void navigate(Activity source,String activityAlias ,Bundle bundle, int requestCode){
        if(navigationBlocked){
            return;
        }
        Class<?> destClazz = getActivityClass(activityAlias);
        if(destClazz != null){
            Intent intent = new Intent(source,destClazz);
            intent.putExtras(bundle);
            source.startActivityForResult(intent,requestCode);
        }
    }
    public static ActivityRouter getInstance(){
        return instance;
    }

    public Class<?> getActivityClass(String key){
        return activityClasses.get(key);
    }

    /**
     * Registering the same key again replaces the earlier class.
     */
    public void registerActivity(String key , Class<?> clazz){
        activityClasses.put(key,clazz);
    }
}
