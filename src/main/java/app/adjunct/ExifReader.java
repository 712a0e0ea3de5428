package app.adjunct;

import android.location.Location;

import java.nio.charset.StandardCharsets;

/**
 * The footer appended to every saved photo: where, when and by which capture settings it was
 * taken, with the image's MD5. Layout (offsets from the footer's start, see PhotoConfig.IMG_*):
 * 0 speed, 4 accuracy (floats), 8 latitude, 16 longitude (doubles), 24 time (long ms),
 * 32 MD5 (16 characters as CameraUtil.md5Hex gives them), 48 length n of the custom information, 50 the custom information (UTF-8
 * JSON, n bytes), then altitude (double) and bearing (float), and last the footer's total length
 * (2 bytes) and 2 spare bytes, so a reader finds the footer from the file's end.
 */
public class ExifReader {

    private static final int CUSTOM_START = 50;
    private static final int TAIL = 4;

    private float speed;
    private float accuracy;
    private double latitude;
    private double longitude;
    private long time;
    private String md5 = "";
    private String customInfo = "";
    private double altitude;
    private float bearing;

    private ExifReader() {
    }

    /**
     * A footer for a photo taken at the location (null: no position, current time), with the
     * image's MD5 as CameraUtil.md5Hex gives it and the custom information.
     */
    public ExifReader(Location location, String md5, String customInfo) {
        if (location != null) {
            speed = location.getSpeed();
            accuracy = location.getAccuracy();
            latitude = location.getLatitude();
            longitude = location.getLongitude();
            altitude = location.getAltitude();
            bearing = location.getBearing();
            time = location.getTime();
        }
        if (time == 0) {
            time = System.currentTimeMillis();
        }
        this.md5 = md5 == null ? "" : md5;
        this.customInfo = customInfo == null ? "" : customInfo;
    }

    /** Reads a footer as returned by CameraUtil.readTrailingBytes. */
    public static ExifReader parse(byte[] buffer) {
        ExifReader reader = new ExifReader();
        reader.speed = Float.intBitsToFloat(readInt(buffer, 0));
        reader.accuracy = Float.intBitsToFloat(readInt(buffer, 4));
        reader.latitude = ByteConverter.bytesToDouble(slice(buffer, PhotoConfig.IMG_LAT_START, PhotoConfig.IMG_LAT_END));
        reader.longitude = ByteConverter.bytesToDouble(slice(buffer, PhotoConfig.IMG_LON_START, PhotoConfig.IMG_LON_END));
        reader.time = ByteConverter.bytesToLong(slice(buffer, PhotoConfig.IMG_DATE_START, PhotoConfig.IMG_DATE_END));
        reader.md5 = new String(slice(buffer, PhotoConfig.IMG_MD5_START, PhotoConfig.IMG_MD5_END),
                StandardCharsets.US_ASCII).trim();
        int n = ByteConverter.bytesToShort(slice(buffer, PhotoConfig.IMG_MD5_END, CUSTOM_START)) & 0xffff;
        n = Math.max(0, Math.min(n, buffer.length - CUSTOM_START - TAIL));
        reader.customInfo = new String(buffer, CUSTOM_START, n, StandardCharsets.UTF_8);
        int pos = CUSTOM_START + n;
        if (buffer.length >= pos + 12 + TAIL) {
            reader.altitude = ByteConverter.bytesToDouble(slice(buffer, pos, pos + 8));
            reader.bearing = Float.intBitsToFloat(readInt(buffer, pos + 8));
        }
        return reader;
    }

    /** The footer's bytes, to be written straight after the image. */
    public byte[] toBytes() {
        byte[] custom = customInfo.getBytes(StandardCharsets.UTF_8);
        int length = CUSTOM_START + custom.length + 12 + TAIL;
        byte[] out = new byte[length];
        writeInt(out, 0, Float.floatToIntBits(speed));
        writeInt(out, 4, Float.floatToIntBits(accuracy));
        System.arraycopy(ByteConverter.doubleToBytes(latitude), 0, out, PhotoConfig.IMG_LAT_START, 8);
        System.arraycopy(ByteConverter.doubleToBytes(longitude), 0, out, PhotoConfig.IMG_LON_START, 8);
        System.arraycopy(ByteConverter.longToBytes(time), 0, out, PhotoConfig.IMG_DATE_START, 8);
        byte[] digest = md5.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(digest, 0, out, PhotoConfig.IMG_MD5_START, Math.min(16, digest.length));
        System.arraycopy(ByteConverter.shortToBytes((short) custom.length), 0, out, PhotoConfig.IMG_MD5_END, 2);
        System.arraycopy(custom, 0, out, CUSTOM_START, custom.length);
        int pos = CUSTOM_START + custom.length;
        System.arraycopy(ByteConverter.doubleToBytes(altitude), 0, out, pos, 8);
        writeInt(out, pos + 8, Float.floatToIntBits(bearing));
        System.arraycopy(ByteConverter.shortToBytes((short) length), 0, out, length - TAIL, 2);
        return out;
    }

    public float getSpeed() {
        return speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    public double getAltitude() {
        return altitude;
    }

    public float getBearing() {
        return bearing;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }

    /** The image's MD5 as stored (16 hex digits). */
    public String getMd5() {
        return md5;
    }

    /** The custom information (JSON text) stored with the photo. */
    public String getCustomInfo() {
        return customInfo;
    }

    private static byte[] slice(byte[] b, int start, int end) {
        byte[] out = new byte[end - start];
        System.arraycopy(b, start, out, 0, out.length);
        return out;
    }

    private static int readInt(byte[] b, int pos) {
        return ((b[pos] & 0xff) << 24) | ((b[pos + 1] & 0xff) << 16) | ((b[pos + 2] & 0xff) << 8) | (b[pos + 3] & 0xff);
    }

    private static void writeInt(byte[] b, int pos, int v) {
        b[pos] = (byte) (v >> 24);
        b[pos + 1] = (byte) (v >> 16);
        b[pos + 2] = (byte) (v >> 8);
        b[pos + 3] = (byte) v;
    }
}
