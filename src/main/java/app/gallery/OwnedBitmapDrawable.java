/*
 * A BitmapDrawable that keeps a weak link to the BitmapOwner it was made for, so the drawable
 * alone does not keep that owner alive.
 */
package app.gallery;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

import app.image.PhotoGroupingBase;

/**
 * 图片项
 */
public class OwnedBitmapDrawable extends BitmapDrawable {
	
	private WeakReference<PhotoGroupingBase.BitmapOwner> owner ;
	public OwnedBitmapDrawable(Resources res, Bitmap bitmap, PhotoGroupingBase.BitmapOwner owner) {
		super(res, bitmap);
		 this.owner = new WeakReference<PhotoGroupingBase.BitmapOwner>(owner);
	}
	
	public PhotoGroupingBase.BitmapOwner getOwner() {
		// Returns null once the owner has been collected.
		return owner.get();
	}

	
	
}
