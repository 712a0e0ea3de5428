/*
 * Posts a table name and layer id, each passed through AesScrambler.encrypt, as a JSON body to a
 * data-details endpoint, and maps the response's datas.data array to a list of FieldBean. The
 * inherited execute() drives the call: it takes the address from buildUrl(), lets addHeaders()
 * attach the token, and reaches parseData() only when the response's code field is "1000".
 */
package app.query;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.lorvetec.common.biz.pointquery.bean.FieldBean;

import app.util.AesScrambler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FieldDetailsQueryTask extends HttpQueryTask<List<FieldBean>> {
    private final String token;
    private String baseUrl;

    public FieldDetailsQueryTask(String token, String baseUrl, String tableName, String layerId) {
        super("", buildParams(tableName, layerId));
        this.baseUrl = baseUrl;
        // A null token becomes empty, so addHeader is never handed a null value.
        this.token = token == null ? "" : token;
    }

    private static Map<String, Object> buildParams(String tableName, String layerId) {
        Map<String, Object> params = new HashMap<>();
        params.put("tableName", AesScrambler.encrypt(tableName));
        params.put("layerId", AesScrambler.encrypt(layerId));
        return params;
    }

    @Override
    public void addHeaders(Request.Builder builder) {
        builder.addHeader("Authorization", token);
    }

    @Override
    protected String buildUrl() {
        if (baseUrl.contains("") && baseUrl.contains("")) {
            return baseUrl + "data/get_data_details.do";
        }
        return baseUrl + "msp/geodbService/data/get_data_details.do";
    }

    @Override
    protected List<FieldBean> parseData(JSONObject json) {
        List<FieldBean> data = null;
        try {
            JSONObject jsonObject = json.getJSONObject("datas");
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            // fastjson maps the array's JSON text onto FieldBean through an anonymous
            // TypeReference, which keeps the generic List element type.
            data = JSON.parseObject(jsonArray.toString(), new TypeReference<List<FieldBean>>() {
            });
            // When the parse succeeds, the caller gets a list and not null; a missing "datas" or
            // "data" key goes to the catch instead.
            if (data == null) {
                data = new ArrayList<>();
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // The error is stored on the task and null is returned, so a null result means a parse
            // failure here.
            setError(-1, "" + e.getMessage(), e);
        }
        return data;
    }
}
