/*
 * Runs the point-query variant of the layer lookup. The constructor builds encrypted JSON params,
 * the inherited execute() posts them with the token as the Authorization header, and parseData
 * turns the first feature in "datas" into a LayerQueryData. That result holds the feature's
 * attachments, grouped by file type and bound to fileDir, plus its first attribute row, in which
 * values under keys ending in "_DESC" are also copied onto the base key names.
 */
package app.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorvetec.common.biz.pointquery.bean.AdjunctBean;
import com.lorvetec.common.biz.pointquery.bean.LayerQueryData;
import com.calvira.dradavo.base.adjunct.IAdjunct;

import app.util.AesScrambler;

import form.model.AdjunctModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayerPointQueryTask extends HttpQueryTask<LayerQueryData> {
    private String token;
    private String fileDir;
    private String baseUrl;

    public LayerPointQueryTask(String token, String fileDir, String baseUrl, String tableName, String layerId, String extent) {
        super("", buildParams(tableName, layerId, extent));
        this.baseUrl = baseUrl;
        this.fileDir = fileDir;
        // Null is replaced by an empty string, because addHeader below needs a non-null value.
        this.token = token == null ? "" : token;
    }

    private static Map<String, Object> buildParams(String tableName, String layerId, String extent) {
        Map<String, Object> params = new HashMap<>();
        params.put("type", AesScrambler.encrypt(""));
        params.put("tableName", AesScrambler.encrypt(tableName));
        params.put("layerId", AesScrambler.encrypt(layerId));
        params.put("", AesScrambler.encrypt(extent));
        return params;
    }

    /**
     * Iterating a fresh copy's keys means the puts into json cannot disturb the iteration.
     * Example: "TYPE_DESC":"Road" sets "TYPE" to "Road", replacing whatever code was there; the
     * original "_DESC" entry stays.
     */
    private JSONObject stripDescSuffix(JSONObject json) throws JSONException {
        Iterator<String> iterator = new JSONObject(json.toString()).keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            if (key.endsWith("_DESC")) {
                json.put(key.replace("_DESC", ""), json.get(key));
            }
        }
        return json;
    }

    @Override
    public void addHeaders(Request.Builder builder) {
        builder.addHeader("Authorization", token);
    }

    @Override
    protected String buildUrl() {
        if (baseUrl.contains("") && baseUrl.contains("")) {
            return baseUrl + "geodata/queryPropertiesAndAttachmentsByPoint.do";
        }
        return baseUrl + "msp/geodbService/geodata/queryPropertiesAndAttachmentsByPoint.do";
    }

    @Override
    protected LayerQueryData parseData(JSONObject json) {
        LayerQueryData data = null;
        try {
            JSONArray jsonArray = json.getJSONArray("datas");
            // No hits gives an empty LayerQueryData rather than null, and no error is recorded.
            if (jsonArray.length() == 0) {
                return new LayerQueryData();
            }
            // Reads just the first element; the rest of the array is ignored.
            JSONObject jsonObject = jsonArray.getJSONObject(0);
            // 1.获取多媒体附件数据
            AdjunctModel adjunctModel = new AdjunctModel();
            if (jsonObject.has("files")) {
                JSONObject jsonFiles = jsonObject.getJSONObject("files");
                Iterator<String> fileTypes = jsonFiles.keys();
                while (fileTypes.hasNext()) {
                    String fileType = fileTypes.next();
                    // Each file type's value is parsed as a list of AdjunctBean. A value that is
                    // not a JSON array makes fastjson throw its own exception, which this catch
                    // does not handle and which propagates to execute().
                    List<AdjunctBean> presetAdjunct = JSON.parseObject(jsonFiles.getString(fileType), new TypeReference<List<AdjunctBean>>() {
                    });
                    List<IAdjunct> adjuncts = new ArrayList<>();
                    for (AdjunctBean adjunct : presetAdjunct) {
                        adjunct.setFileDir(fileDir);
                        adjuncts.add(adjunct);
                    }
                    // Attachments are stored per file type, so a repeated type key in the model is
                    // replaced by the later list.
                    adjunctModel.putAdjuncts(fileType, adjuncts);
                }
            }
            // 2.获取字段数据
            if (jsonObject.has("attributes")) {
                JSONArray attributesArray = jsonObject.getJSONArray("attributes");
                if (attributesArray.length() > 0) {
                    JSONObject attributesObject = attributesArray.getJSONObject(0);
                    // Only the first attribute row is used. With no "attributes" or an empty
                    // array, the method returns null even though attachments were read.
                    data = new LayerQueryData(stripDescSuffix(attributesObject), adjunctModel);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The JSONException is recorded for getErrorMessage and the method returns null or the
            // partial result.
            setError(-1, "" + e.getMessage(), e);
        }
        return data;
    }
}
