package main.com.mapzone_utils_camera.wiget;

import android.content.Context;

import adjunct.Adjunct;
import app.util.AppConfig;

/**
 * One page of the attachment-record viewer: the record's photo, or its video that plays while
 * the page is selected. The file lies in the project's photo directory for the record's folder.
 */
public class VideoPageView extends PhotoPageView {

    /** Attachment type of a video record. */
    private static final int TYPE_VIDEO = 2;

    public VideoPageView(Context context) {
        super(context);
    }

    public void setData(Adjunct adjunct) {
        String path = AppConfig.getInstance().getPhotoDir(adjunct.getDirName(), adjunct.getSubDirName()) + adjunct.getFileName();
        showFile(path, adjunct.getType() == TYPE_VIDEO);
    }

    /** The page became the current one: a video starts. */
    public void onSelected() {
        show();
    }

    /** Another page became current: a video stops at its start. */
    public void onDeselected() {
        reset();
    }
}
