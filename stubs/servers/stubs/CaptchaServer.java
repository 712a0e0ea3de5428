// Stand-in for the slider-captcha service (captcha_base_url): aj/captcha/get + check, verify/getCaptcha + checkCaptcha
// and sso-service/verify/getCaptcha + checkCaptcha. It draws a picture with a hole at a place it picks, checks the
// slid position within a tolerance and keeps each passed answer for one check by the SSO stand-in.
package stubs;

import org.json.JSONObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class CaptchaServer extends StubServer {

    public static final int PORT = 18082;
    public static final int WIDTH = 310;
    public static final int HEIGHT = 155;
    public static final int PIECE = 47;
    /** How far, in picture pixels, the slid piece may lie from the hole. */
    public static final int TOLERANCE = 5;

    private static final SecureRandom RANDOM = new SecureRandom();

    /** token -> { hole x, AES key } of the pictures handed out and not yet checked. */
    private final Map<String, Object[]> puzzles = new ConcurrentHashMap<>();
    private final Set<String> passed = ConcurrentHashMap.newKeySet();
    private volatile int lastHoleX = -1;

    public CaptchaServer() throws IOException {
        super(PORT);
        route("/", request -> {
            String path = request.path;
            if (path.endsWith("/getCaptcha") || path.endsWith("/captcha/get")) {
                return puzzle();
            }
            if (path.endsWith("/checkCaptcha") || path.endsWith("/captcha/check")) {
                return check(new JSONObject(request.text()));
            }
            throw new IllegalArgumentException("no such path: " + path);
        });
    }

    /** Where the hole of the last picture is, as the user sees it. */
    public int lastHoleX() {
        return lastHoleX;
    }

    /** True once for each answer that passed a check (the SSO server's second check). */
    public boolean verify(String captchaVerification) {
        return captchaVerification != null && passed.remove(captchaVerification);
    }

    private String puzzle() throws Exception {
        int x = PIECE + RANDOM.nextInt(WIDTH - 2 * PIECE - 10);
        StringBuilder key = new StringBuilder();
        for (int i = 0; i < 16; i++) {
            key.append((char) ('a' + RANDOM.nextInt(26)));
        }
        String token = UUID.randomUUID().toString();
        puzzles.put(token, new Object[] {x, key.toString()});
        lastHoleX = x;
        BufferedImage picture = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = picture.createGraphics();
        for (int i = 0; i < WIDTH; i += 10) {
            g.setColor(new Color(60 + i / 3, 120, 200 - i / 3));
            g.fillRect(i, 0, 10, HEIGHT);
        }
        g.setColor(new Color(0, 0, 0, 120));
        g.fillRect(x, 50, PIECE, PIECE);
        BufferedImage piece = new BufferedImage(PIECE, HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D p = piece.createGraphics();
        p.setColor(new Color(240, 200, 60));
        p.fillRect(0, 50, PIECE, PIECE);
        JSONObject data = new JSONObject().put("originalImageBase64", png(picture))
                .put("jigsawImageBase64", png(piece)).put("secretKey", key).put("token", token)
                .put("result", false);
        return new JSONObject().put("success", true).put("repCode", "0000").put("repData", data).toString();
    }

    private String check(JSONObject body) throws Exception {
        String token = body.optString("token");
        Object[] puzzle = puzzles.remove(token);
        boolean right = false;
        if (puzzle != null) {
            String key = (String) puzzle[1];
            String point = aes(Cipher.DECRYPT_MODE, body.getString("pointJson"), key);
            double x = new JSONObject(point).getDouble("x");
            right = Math.abs(x - (Integer) puzzle[0]) <= TOLERANCE;
            if (right) {
                passed.add(aes(Cipher.ENCRYPT_MODE, token + "---" + point, key));
            }
        }
        JSONObject data = new JSONObject().put("result", right).put("token", token);
        return new JSONObject().put("success", right).put("repCode", right ? "0000" : "6111")
                .put("repMsg", right ? "验证成功" : "验证失败").put("repData", data).toString();
    }

    private static String png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private static String aes(int mode, String text, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
        if (mode == Cipher.ENCRYPT_MODE) {
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        }
        return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
    }
}
