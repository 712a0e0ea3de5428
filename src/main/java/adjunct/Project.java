package adjunct;

import java.io.Serializable;

/**
 * The project the attachments are stored for: its id (from the settings store) and its name.
 */
public class Project implements Serializable {

    private final String id;
    private final String name;

    public Project(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
