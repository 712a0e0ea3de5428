package cn.dradavo.mapzone.verification.model;

/**
 * Gson model of a slider (block puzzle) captcha: the background with a hole, the piece that fits
 * it, the key for the answer and the token naming this captcha.
 */
public class CaptchaGetIt {

    private String originalImageBase64;
    private String jigsawImageBase64;
    private String secretKey;
    private String token;
    private boolean result;

    public String getOriginalImageBase64() {
        return originalImageBase64;
    }

    public String getJigsawImageBase64() {
        return jigsawImageBase64;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public String getToken() {
        return token;
    }

    public boolean isResult() {
        return result;
    }
}
