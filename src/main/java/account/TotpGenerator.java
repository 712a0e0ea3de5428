package account;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time codes (RFC 6238): HmacSHA1, 30 second steps, 6 digits. The key is the
 * string the server returns at the first two-factor login; a Base32 key (RFC 4648, as used by
 * authenticator apps) is decoded, any other text is used as its UTF-8 bytes.
 */
public class TotpGenerator {

    private static final String ALGORITHM = "HmacSHA1";
    private static final long TIME_STEP_SECONDS = 30;
    private static final int DIGITS = 6;
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private static TotpGenerator instance;

    private boolean ready;

    public static synchronized TotpGenerator getInstance() {
        if (instance == null) {
            instance = new TotpGenerator();
        }
        return instance;
    }

    /**
     * Checks once that the HMAC algorithm is available.
     */
    public void init() {
        try {
            Mac.getInstance(ALGORITHM);
            ready = true;
        } catch (Exception e) {
            ready = false;
        }
    }

    /**
     * The code for the current 30 second step.
     */
    public int generateCode(String key) throws Exception {
        return generateCode(key, System.currentTimeMillis());
    }

    int generateCode(String key, long timeMillis) throws Exception {
        if (key == null || key.trim().isEmpty()) {
            throw new IllegalArgumentException("empty key");
        }
        if (!ready) {
            init();
        }
        long counter = timeMillis / 1000 / TIME_STEP_SECONDS;
        Mac mac = Mac.getInstance(ALGORITHM);
        mac.init(new SecretKeySpec(keyBytes(key), ALGORITHM));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24)
                | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8)
                | (hash[offset + 3] & 0xff);
        return binary % (int) Math.pow(10, DIGITS);
    }

    private static byte[] keyBytes(String key) {
        String clean = key.trim().replace(" ", "").replace("-", "").toUpperCase(Locale.ROOT);
        while (clean.endsWith("=")) {
            clean = clean.substring(0, clean.length() - 1);
        }
        for (int i = 0; i < clean.length(); i++) {
            if (BASE32.indexOf(clean.charAt(i)) < 0) {
                return key.getBytes(StandardCharsets.UTF_8);
            }
        }
        byte[] out = new byte[clean.length() * 5 / 8];
        int buffer = 0;
        int bits = 0;
        int index = 0;
        for (int i = 0; i < clean.length(); i++) {
            buffer = (buffer << 5) | BASE32.indexOf(clean.charAt(i));
            bits += 5;
            if (bits >= 8) {
                out[index++] = (byte) (buffer >> (bits - 8));
                bits -= 8;
            }
        }
        return out;
    }
}
