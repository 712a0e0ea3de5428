package model;

/**
 * A kind of photo the user picks before taking it; its id names the record field the photo
 * belongs to.
 */
public class PhotoType {

    private final String name;
    private final String id;

    public PhotoType(String name, String id) {
        this.name = name;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return name;
    }
}
