package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reversible codec for values kept in the settings file, keyed by login.json's "DES" key
 * (3DES, key padded or cut to 24 bytes, Base64 text).
 */
public class StringCodec {
    private static String key = "";

    public static void setKey(String key) {
        StringCodec.key = key;
    }

    public static String encode(String text) {
        return Base64.encodeToString(run(Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP);
    }

    public static String decode(String text) {
        return new String(run(Cipher.DECRYPT_MODE, Base64.decode(text, Base64.DEFAULT)),
                StandardCharsets.UTF_8);
    }

    private static byte[] run(int mode, byte[] data) {
        try {
            byte[] keyBytes = new byte[24];
            byte[] given = key.getBytes(StandardCharsets.UTF_8);
            System.arraycopy(given, 0, keyBytes, 0, Math.min(given.length, keyBytes.length));
            Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
            cipher.init(mode, new SecretKeySpec(keyBytes, "DESede"));
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
