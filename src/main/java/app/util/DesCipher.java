/*
 * Decrypts Base64 text with triple DES using a shared static key that setKey must fill first. The
 * key is fitted to exactly 24 bytes, and failures come back as null.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;

import java.io.UnsupportedEncodingException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesCipher {
    private static String key = "";

    /**
     * 密钥不足 24 字节时补零，超出时截断为 24 字节。
     */
    private static byte[] padKey24(String key) throws UnsupportedEncodingException {
        // A 10-byte UTF-8 key fills bytes 0–9 and leaves 10–23 zero; a 30-byte key keeps its first
        // 24.
        byte[] keyBytes = new byte[24];
        byte[] temp = key.getBytes("UTF-8");
        if (keyBytes.length > temp.length) {
            System.arraycopy(temp, 0, keyBytes, 0, temp.length);
        } else {
            System.arraycopy(temp, 0, keyBytes, 0, keyBytes.length);
        }
        return keyBytes;
    }

    // 解密数据
    private static byte[] decrypt3DES(String key, byte[] src) {
        try {
            SecretKeySpec keySpec = new SecretKeySpec(
                    padKey24(key), "DESede");
            // A bare "DESede" name uses the provider's default mode and padding, so the encrypting
            // side must match them.
            Cipher cipher = Cipher.getInstance("DESede");
            cipher.init(Cipher.DECRYPT_MODE, keySpec);
            byte[] ret = cipher.doFinal(src);
            return ret;
        } catch (Exception e) {
            // Any decryption failure, such as bad padding or a wrong key, is printed and yields
            // null.
            e.printStackTrace();
        }
        return null;
    }

    public static String decryptBase64(String str) {
        if (!TextUtils.isEmpty(str)) {
            // Invalid Base64 makes decode throw IllegalArgumentException, which is not caught.
            byte[] base64De = Base64.decode(str, Base64.DEFAULT);
            byte[] decrypt3DES = decrypt3DES(DesCipher.key, base64De);
            if (decrypt3DES == null) {
                return null;
            }
            // Bytes are decoded with the platform default charset.
            return new String(decrypt3DES);
        }
        // null or empty input returns null.
        return null;
    }

    /**
     * 密钥设置值。
     */
    public static void setKey(String key) {
        DesCipher.key = key;
    }

}
