package model;

import android.graphics.Bitmap;
import android.location.Location;

/**
 * A project's image record: the camera attaches each photo it takes, with where it was taken.
 */
public class ImageRecord {

    public Bitmap bitmap;
    public Location location;
}
