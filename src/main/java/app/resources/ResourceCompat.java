/*
 * Static helpers that load a color state list or a drawable for a resource id, delegating to
 * AndroidX ContextCompat and to appcompat's ResourceManagerInternal.
 */
package app.resources;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.ResourceManagerInternal;
import androidx.core.content.ContextCompat;

@SuppressLint("RestrictedAPI")
public final class ResourceCompat {
    public static ColorStateList getColorStateList(Context context, int id) {
        return ContextCompat.getColorStateList(context, id);
    }
    public static Drawable getDrawable(Context context, int id) {
        // ResourceManagerInternal is restricted to the AndroidX library group, which is why the
        // class suppresses the RestrictedAPI lint check.
        return ResourceManagerInternal.get().getDrawable(context, id);
    }
}
