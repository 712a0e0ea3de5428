// Stand-in for the layer-query server, under the service address that the map stand-in hands out with
// its layers, on the map stand-in's port (geodata/queryPropertiesAndAttachmentsByExtent.do, ...ByPoint.do,
// data/get_data_details.do). It checks the Authorization token, reads the values as AesScrambler writes
// them (the reversed hex key of the noise, then AES/CBC with the app's key from assets/login.json and
// IV, Base64 twice; the blank `type` value is not read) and answers from what it holds: each layer's
// table and features (a rectangle, attributes, attachments) whose shape holds the tapped point or meets
// the tapped extent, each table's fields, and the app's error form for a layer it does not hold. It
// holds each photo (a small generated picture) and its thumbnail, and serves both at the file_url and
// thumbnail_url it hands out with the feature (files/…, no token asked).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

public class LayerQueryServer {
    private static final String PATH = "/qglcapp/msp/geodbService/";
    private static final String FILES = "/qglcapp/msp/files/";

    /** One feature: its bounds (west, south, east, north) and its answer (attributes, attachments). */
    private record Feature(double[] bounds, JsonObject json) {
    }

    /** The service address of the layers it answers for. */
    public final String address;
    /** The layer of each request it has answered, in order (for the tests to read). */
    public final List<String> asked = Collections.synchronizedList(new ArrayList<>());
    private final Function<String, String> userOfToken;
    private final SecretKeySpec key;
    private final Map<String, String> tableOfLayer = new HashMap<>();
    private final Map<String, List<Feature>> featuresOfLayer = new HashMap<>();
    private final Map<String, JsonArray> fieldsOfTable = new HashMap<>();
    private final Map<String, byte[]> fileOfPath = new HashMap<>();
    private final String base;

    /** Answers under host's PATH (files under FILES); a token is good while userOfToken knows its user. */
    public LayerQueryServer(StubServer host, Function<String, String> userOfToken) throws IOException {
        this.userOfToken = userOfToken;
        String login = Files.readString(Path.of("src/main/assets/login.json"));
        key = new SecretKeySpec(JsonParser.parseString(login).getAsJsonObject().get("AES").getAsString()
                .getBytes(StandardCharsets.US_ASCII), "AES");
        base = "http://127.0.0.1:" + host.port();
        address = base + PATH;
        host.route(PATH, this::answer);
        host.route(FILES, request -> {
            byte[] file = fileOfPath.get(request.path);
            if (file == null) {
                throw new StubServer.NotFound(request.path);
            }
            return file;
        });
    }

    /** A table's fields, each as name, alias and data type, in order. */
    public void addTable(String table, String... nameAliasType) {
        JsonArray fields = new JsonArray();
        for (int i = 0; i < nameAliasType.length; i += 3) {
            JsonObject field = new JsonObject();
            field.addProperty("S_FIELDNAME", nameAliasType[i]);
            field.addProperty("S_FIELDALIASNAME", nameAliasType[i + 1]);
            field.addProperty("S_DATATYPE", nameAliasType[i + 2]);
            field.addProperty("I_RELATIONINDEX", i / 3 + 1);
            field.addProperty("S_TABLEID", table);
            fields.add(field);
        }
        fieldsOfTable.put(table, fields);
    }

    /** A layer whose features are rows of the table. */
    public void addLayer(String layerId, String table) {
        tableOfLayer.put(layerId, table);
        featuresOfLayer.put(layerId, new ArrayList<>());
    }

    /** A feature of the layer covering west..east, south..north, with its attributes and photos (file names). */
    public void addFeature(String layerId, double west, double south, double east, double north,
                           JsonObject attributes, String... photos) throws IOException {
        List<Feature> features = featuresOfLayer.get(layerId);
        String guid = layerId + "-" + (features.size() + 1);
        attributes.addProperty("MZGUID", guid);
        attributes.addProperty("SHAPE", MapServer.polygon(west, south, east, north));
        JsonArray files = new JsonArray();
        for (String photo : photos) {
            JsonObject file = new JsonObject();
            file.addProperty("id", files.size() + 1);
            file.addProperty("file_name", photo);
            file.addProperty("file_type", photo.substring(photo.lastIndexOf('.') + 1));
            String path = FILES + guid + "/" + file.get("id");
            fileOfPath.put(path + ".jpg", picture(64, 48));
            fileOfPath.put(path + "_thumbnail.jpg", picture(16, 12));
            file.addProperty("file_url", base + path + ".jpg");
            file.addProperty("thumbnail_url", base + path + "_thumbnail.jpg");
            files.add(file);
        }
        JsonArray rows = new JsonArray();
        rows.add(attributes);
        JsonObject byType = new JsonObject();
        byType.add("照片", files);
        JsonObject feature = new JsonObject();
        feature.add("attributes", rows);
        feature.add("files", byType);
        features.add(new Feature(new double[] {west, south, east, north}, feature));
    }

    private Object answer(StubServer.Request request) throws Exception {
        String token = request.header("Authorization");
        if (token == null || userOfToken.apply(token) == null) {
            return MapServer.failure("401", "登录已失效", false);
        }
        JsonObject body = JsonParser.parseString(request.text()).getAsJsonObject();
        String layerId = unscramble(body.get("layerId").getAsString());
        String table = unscramble(body.get("tableName").getAsString());
        asked.add(layerId);
        if (!table.equals(tableOfLayer.get(layerId))) {
            return MapServer.failure("404", "无此图层：" + table + "/" + layerId, false);
        }
        String call = request.path.substring(request.path.lastIndexOf('/') + 1);
        if (call.equals("get_data_details.do")) {
            JsonObject datas = new JsonObject();
            datas.add("data", fieldsOfTable.get(table));
            return MapServer.data(datas);
        }
        if (!call.startsWith("queryPropertiesAndAttachmentsBy")) {
            return MapServer.failure("404", "no such path", false);
        }
        // a point "x,y" or an extent "minX,minY,maxX,maxY", under "extent" or the point task's key
        String[] at = unscramble(body.has("extent") ? body.get("extent").getAsString() : body.get("").getAsString()).split(",");
        double x1 = Double.parseDouble(at[0]), y1 = Double.parseDouble(at[1]);
        double x2 = Double.parseDouble(at[at.length - 2]), y2 = Double.parseDouble(at[at.length - 1]);
        JsonArray hits = new JsonArray();
        for (Feature feature : featuresOfLayer.get(layerId)) {
            double[] b = feature.bounds;
            if (x2 >= b[0] && x1 <= b[2] && y2 >= b[1] && y1 <= b[3]) {
                hits.add(feature.json);
            }
        }
        return MapServer.data(hits);
    }

    /** A picture of the size, as JPEG bytes. */
    private static byte[] picture(int width, int height) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
        return bytes.toByteArray();
    }

    /** A value as AesScrambler.encrypt writes it, read back. */
    private String unscramble(String value) throws Exception {
        String digits = String.valueOf(Integer.parseInt(new StringBuilder(value.substring(0, 4)).reverse().toString(), 16));
        int head = digits.charAt(0) - '0', headLength = digits.charAt(1) - '0';
        int tail = digits.charAt(2) - '0', tailLength = digits.charAt(3) - '0';
        StringBuilder text = new StringBuilder(value.substring(4));
        text.delete(text.length() - tail - tailLength, text.length() - tail);
        text.delete(head, head + headLength);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec("EXAMPLE_INIT_IV_".getBytes(StandardCharsets.US_ASCII)));
        byte[] sealed = Base64.getDecoder().decode(Base64.getDecoder().decode(text.toString()));
        return new String(cipher.doFinal(sealed), StandardCharsets.UTF_8);
    }
}
