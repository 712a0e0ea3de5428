/*
 * Encrypts text with AES-CBC, Base64-encodes the ciphertext twice, then hides the result among
 * random filler characters. A random four-digit hex string is chosen whose decimal form fits the
 * encoded length. Its four decimal digits give the position and length of one filler segment
 * inserted near the head and one inserted near the tail. The hex string is reversed and put in
 * front of the output, so the layout can be recovered. The static key must be set through setKey
 * before encrypting.
 */
package app.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesScrambler {
    /**
     * Algorithm name passed to SecretKeySpec; the full cipher transformation is spelled out in
     * aesEncrypt.
     */
    public static final String NAME = "AES";
    public static final int LENGTH = 16;

    /**
     * Shared by every call; its US-ASCII bytes are the AES key, so their count must be a length
     * AES accepts (16, 24 or 32).
     */
    private static String key = "";
    /**
     * Filler characters are drawn from this set, the Base64 character set, so inserted segments
     * look like the surrounding encoded text.
     */
    private static String alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

    private static String embedSegments(String string, Map<String, String[]> headTail) {
        // Each map entry holds {position, length} as single decimal digits.
        String head = AesScrambler.randomAlphabetString(Integer.parseInt(headTail.get("pre")[1]));
        String tail = AesScrambler.randomAlphabetString(Integer.parseInt(headTail.get("tail")[1]));
        string = insertAt(string, head, headTail.get("pre")[0]);
        // The tail position is counted back from the end of the string after the head insert, so
        // it already includes the head's length.
        return insertAt(string, tail, (string.length() - Integer.parseInt(headTail.get("tail")[0])) + "");
    }

    /**
     * 要混淆的字符串
     */
    public static String encrypt(String data) {
        String encryptedData = AesScrambler.aesEncrypt(data);
        // Chosen from the encoded length, e.g. "1403", which is 5123 in decimal.
        String hexStr = AesScrambler.pickRandomHex(encryptedData);
        // For 5123 a head segment of length 1 goes at index 5, and a tail segment of length 3 goes
        // 2 characters before the end.
        String result = AesScrambler.embedSegments(encryptedData, AesScrambler.parseMixKey(hexStr));
        List<String> hexStrArray = Arrays.asList(hexStr.split(""));
        Collections.reverse(hexStrArray);
        // Reversing the four hex characters turns "1403" into "3041"; these lead the returned
        // string.
        String join = TextUtils.join("", hexStrArray);

        Log.i("crycry", "hex:" + hexStr);
        Log.i("crycry", "插入混淆后:" + result);
        Log.i("crycry", "join:" + join);

        return join + result;
    }

    public static String aesEncrypt(String data) {
        try {
            // IV bytes come from the string in the platform default charset; AES-CBC needs exactly
            // 16.
            IvParameterSpec iv = new IvParameterSpec("EXAMPLE_INIT_IV_".getBytes());
            Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec keySpec = new SecretKeySpec(key.getBytes(StandardCharsets.US_ASCII), AesScrambler.NAME);

            c.init(Cipher.ENCRYPT_MODE, keySpec, iv);
            // PKCS5 padding makes the ciphertext a non-empty multiple of 16 bytes.
            byte[] encrypted = c.doFinal(data.getBytes());
            byte[] mixByte = Base64.encode(encrypted, Base64.NO_WRAP);
            // The second pass encodes the first pass's ASCII output, so 16 ciphertext bytes become
            // 24 and then 32 characters.
            byte[] encryptedEncodeByte = Base64.encode(mixByte, Base64.NO_WRAP);
            return new String(encryptedEncodeByte);
        } catch (Exception e) {
            // Any failure, such as a bad key length, becomes this RuntimeException without the
            // original exception as its cause.
            throw new RuntimeException("加密失败。");
        }
    }

    /**
     * 十六进制串转为十进制后，前两位为头部混淆段的插入位置和长度，其余为尾部混淆段的位置和长度。
     */
    public static Map<String, String[]> parseMixKey(String key) {
        // The decimal form must have at least two digits or substring throws; values from
        // pickRandomHex always have four (4101 to 9999).
        int _hexStr = Integer.parseInt(key, 16);

        Map<String, String[]> alpha = new HashMap<>();

        String alphaStr = _hexStr + "";
        // Index 0 of each array is the position, index 1 the length.
        String[] head = AesScrambler.splitChars(alphaStr.substring(0, 2));
        String[] tail = AesScrambler.splitChars(alphaStr.substring(2));

        alpha.put("pre", head);
        alpha.put("tail", tail);

        return alpha;
    }

    // 随机挑选一个四位十六进制数，其十进制各位需适合字符串长度
    private static String pickRandomHex(String str) {
        List<String> al = new ArrayList<>();
        int minHeadTailLength = 8;
        int strLen = str.length();
        // Every number in this range prints as exactly four hex digits (0x1005 to 0x270F), so the
        // length check never rejects one.
        for (int number = 4101; number <= 9999; number++) {
            String hexString = Integer.toHexString(number);

            // Numbers with a zero hundreds or units digit, and any number when the string is
            // shorter than 8, take the fallback branch.
            if (strLen < minHeadTailLength || Math.floor(number / 100) % 10 == 0 || number % 10 == 0 || hexString.length() != 4) {
                // The fallback keeps only numbers ending in 00, whose tail segment is empty, and
                // whose thousands digit fits; e.g. 5100 needs at least 5 characters.
                if (number % 100 == 0 && hexString.length() == 4 && Math.floor(number / 1000) <= strLen) {
                    al.add(hexString);
                }
            } else {
                // Head position (thousands digit) and tail offset (tens digit) must each be at
                // most half the length; for 32 characters every such number qualifies, since
                // digits never exceed 9.
                if (Math.floor(number / 1000) <= strLen / 2 && Math.floor(number % 100 / 10) <= strLen / 2) {
                    al.add(hexString);
                }
            }
        }
        // Strings shorter than 4 leave the list empty, and nextInt then throws
        // IllegalArgumentException.
        return al.get(new SecureRandom().nextInt(al.size()));
    }

    /**
     * 生成随机混淆字符串
     */
    public static String randomAlphabetString(int strLen) {
        String string = AesScrambler.alphabet;
        String result = "";

        String[] alphabets = string.split("");
        int length = alphabets.length;
        SecureRandom random = new SecureRandom();

        for (int i = strLen; i > 0; i--) {
            int rand = random.nextInt(length);
            result += alphabets[rand];
        }

        // Tops the result up with "A" if it came out shorter than requested; a non-positive strLen
        // gives an empty string.
        if (result.length() < strLen) {
            while (result.length() != strLen) {
                result += "A";
            }
            return result;
        }
        return result;
    }

    private static String[] splitChars(String str) {
        char[] chars = str.toCharArray();
        String[] parts = new String[chars.length];
        for (int i = 0; i < chars.length; i++) {
            parts[i] = String.valueOf(chars[i]);
        }
        return parts;
    }

    public static void setKey(String key) {
        AesScrambler.key = key;
    }

    /**
     * 插入混淆字符串。
     */
    private static String insertAt(String string, String insertStr, String insertIndex) {
        // insertIndex is a decimal string and must lie between 0 and the string length, or
        // substring throws.
        String before = string.substring(0, Integer.parseInt(insertIndex));
        String after = string.substring(Integer.parseInt(insertIndex));
        return before + insertStr + after;
    }
}
