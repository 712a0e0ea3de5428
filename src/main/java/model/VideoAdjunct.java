package model;

import java.util.Locale;

/**
 * A video attachment: a gallery item whose file is a video, with its length once the thumbnail
 * loader has read it.
 */
public class VideoAdjunct extends PhotoItem {

    /** Length in milliseconds; 0 until known. */
    private int duration;

    public VideoAdjunct() {
    }

    public VideoAdjunct(String path) {
        super(path);
    }

    @Override
    public int getType() {
        return TYPE_VIDEO;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    /** The length as mm:ss. */
    public String getDurationText() {
        return formatTime(duration);
    }

    /** Milliseconds as mm:ss, e.g. 75000 gives "01:15". */
    public static String formatTime(int ms) {
        int seconds = ms / 1000;
        return String.format(Locale.CHINA, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /** The text drawn on the thumbnail: the length. */
    public String getLabel() {
        return getDurationText();
    }

    /** 0 while the length is not yet known (the label is filled in later), 1 once it is. */
    public int getLabelState() {
        return duration > 0 ? 1 : 0;
    }
}
