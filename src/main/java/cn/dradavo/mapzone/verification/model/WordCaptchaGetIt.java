/*
 * Holds the payload of a word captcha fetch reply, the type that getWordCaptchaAsync in each API
 * interface returns inside BaseResponse: an image, a secret key, the words, a token and a result
 * flag.
 */
package cn.dradavo.mapzone.verification.model;

import java.util.ArrayList;

public class WordCaptchaGetIt {

    /**
     * The image arrives as Base64 text, and the bean keeps it encoded.
     */
    private String originalImageBase64;

    private String secretKey;

    /**
     * Gson leaves this null when a reply has no word list.
     */
    private ArrayList<String> wordList;

    private String token;

    private boolean result;

    public ArrayList<String> getWordList() {
        return wordList;
    }

    public String getOriginalImageBase64()
    {
        return originalImageBase64;
    }

    public String getSecretKey()
    {
        return secretKey;
    }

    public String getToken()
    {
        return token;
    }

    public boolean isResult() {
        return result;
    }

    public void setOriginalImageBase64(String originalImageBase64) {
        this.originalImageBase64 = originalImageBase64;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public void setToken(String token) {
        this.token = token;
    }


    public void setWordList(ArrayList<String> wordList) {
        this.wordList = wordList;
    }

}
