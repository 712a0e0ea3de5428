package crypto;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA (PKCS#1 v1.5) with the server's X.509 public key given in Base64. Longer input is processed
 * in key-sized blocks; cipher text is Base64.
 */
public class RsaCipher {

    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    public static String encrypt(String plain, String publicKeyBase64) {
        try {
            return encryptOrThrow(plain, publicKeyBase64);
        } catch (Exception e) {
            throw new IllegalArgumentException("RSA encryption failed", e);
        }
    }

    /**
     * Opens text the server encrypted with its private key.
     */
    public static String decrypt(String cipherBase64, String publicKeyBase64) {
        try {
            return decryptOrThrow(cipherBase64, publicKeyBase64);
        } catch (Exception e) {
            throw new IllegalArgumentException("RSA decryption failed", e);
        }
    }

    private static String encryptOrThrow(String plain, String publicKeyBase64) throws Exception {
        RSAPublicKey key = (RSAPublicKey) readKey(publicKeyBase64);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] data = plain.getBytes(StandardCharsets.UTF_8);
        byte[] out = run(cipher, data, key.getModulus().bitLength() / 8 - 11);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    private static String decryptOrThrow(String cipherBase64, String publicKeyBase64) throws Exception {
        RSAPublicKey key = (RSAPublicKey) readKey(publicKeyBase64);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key);
        byte[] data = Base64.decode(cipherBase64, Base64.DEFAULT);
        byte[] out = run(cipher, data, key.getModulus().bitLength() / 8);
        return new String(out, StandardCharsets.UTF_8);
    }

    private static PublicKey readKey(String publicKeyBase64) throws Exception {
        byte[] encoded = Base64.decode(publicKeyBase64, Base64.DEFAULT);
        return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(encoded));
    }

    private static byte[] run(Cipher cipher, byte[] data, int blockSize) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += blockSize) {
            out.write(cipher.doFinal(data, offset, Math.min(blockSize, data.length - offset)));
        }
        return out.toByteArray();
    }
}
