package config;

/**
 * Intent extra keys of the camera screens.
 */
public class CameraConstants {
    /** The kind of photo to take, chosen by the caller. */
    public static final String TAKEPHOTOTYPE = "TAKEPHOTOTYPE";
}
