package manager;

import model.ImageRecord;

/**
 * The open project; with no image record open the camera saves photos as files.
 */
public class ProjectManager {

    private static ProjectManager instance;

    private ImageRecord imageRecord;

    public static synchronized ProjectManager getInstance() {
        if (instance == null) {
            instance = new ProjectManager();
        }
        return instance;
    }

    public ImageRecord getImageRecord() {
        return imageRecord;
    }
}
