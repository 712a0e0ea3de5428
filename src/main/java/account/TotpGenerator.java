package account;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Time-based one-time codes (RFC 6238: HMAC-SHA1, 30 s steps, 6 digits) from a Base32 key, used
 * as the second login factor.
 */
public class TotpGenerator {

    private static final TotpGenerator instance = new TotpGenerator();
    private static final String ALGORITHM = "HmacSHA1";
    private static final long TIME_STEP_MILLIS = 30 * 1000;
    private static final int DIGITS_MOD = 1000000;
    private static final String BASE32 = "ABCDEFGHIJKLMNOPQRSTUVWXYZ234567";

    private Mac mac;

    public static TotpGenerator getInstance() {
        return instance;
    }

    /**
     * Gets the HMAC engine ready; called once at application start.
     */
    public void init() {
        try {
            mac = Mac.getInstance(ALGORITHM);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * @param key Base32 shared secret
     * @return the 6-digit code for the current 30-second step
     */
    public synchronized int generateCode(String key) throws Exception {
        if (mac == null) {
            init();
        }
        long counter = System.currentTimeMillis() / TIME_STEP_MILLIS;
        mac.init(new SecretKeySpec(decodeBase32(key), ALGORITHM));
        byte[] hash = mac.doFinal(ByteBuffer.allocate(8).putLong(counter).array());
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return binary % DIGITS_MOD;
    }

    private static byte[] decodeBase32(String text) {
        String clean = text.trim().replace("=", "").replace(" ", "").toUpperCase(Locale.ROOT);
        ByteBuffer out = ByteBuffer.allocate(clean.length() * 5 / 8);
        int buffer = 0;
        int bits = 0;
        for (int i = 0; i < clean.length(); i++) {
            int value = BASE32.indexOf(clean.charAt(i));
            if (value < 0) {
                throw new IllegalArgumentException("Invalid Base32 key");
            }
            buffer = (buffer << 5) | value;
            bits += 5;
            if (bits >= 8) {
                out.put((byte) (buffer >> (bits - 8)));
                bits -= 8;
            }
        }
        return out.array();
    }
}
