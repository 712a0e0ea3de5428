package cn.dradavo.lincao.portal.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.download.LocationInputFragment;
import app.download.LocationSearchFragment;
import app.util.AsyncLog;
import app.util.HttpManager;

import cn.dradavo.lincao.portal.R;

import com.calvira.dradavo.base.MzTryActivity;

import java.io.IOException;
import java.util.Locale;

import model.SearchResult;
import model.SuggestResult;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finds a place for the portal map: a place-name search (LocationSearchFragment) or typed
 * coordinates (LocationInputFragment). Extras "x" (longitude), "y" (latitude) and "level" (map
 * zoom) give the map view the search is centred on. The chosen place goes back to the map as a
 * MapLocationEvent.
 */
public class SearchActivity extends MzTryActivity {

    /**
     * Place-name search service (keyword query with postStr, as the map tiles' provider offers).
     */
    public static String SEARCH_URL = "https://api.portal.example/v2/search";
    public static String SEARCH_TOKEN = "YOUR_TILE_TOKEN";
    private static final int PAGE_SIZE = 20;
    private static final int TAB_SELECTED = 0xFF1E88E5;
    private static final int TAB_NORMAL = 0xFF666666;

    private double longitude;
    private double latitude;
    private int level;
    private LocationSearchFragment searchFragment;
    private LocationInputFragment inputFragment;
    private TextView searchTab;
    private TextView inputTab;
    /**
     * Only the answer to the newest request is shown.
     */
    private int requestSerial = 0;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_search);
        SEARCH_URL = getString(R.string.portal_search_server);
        longitude = getIntent().getDoubleExtra("x", 0);
        latitude = getIntent().getDoubleExtra("y", 0);
        level = getIntent().getIntExtra("level", 0);
        searchFragment = new LocationSearchFragment();
        inputFragment = new LocationInputFragment();
        searchTab = findViewById(R.id.tv_tab_search);
        inputTab = findViewById(R.id.tv_tab_input);
        findViewById(R.id.tv_search_back).setOnClickListener(v -> finish());
        searchTab.setOnClickListener(v -> showPage(searchFragment));
        inputTab.setOnClickListener(v -> showPage(inputFragment));
        showPage(searchFragment);
    }

    private void showPage(Fragment page) {
        searchTab.setTextColor(page == searchFragment ? TAB_SELECTED : TAB_NORMAL);
        inputTab.setTextColor(page == inputFragment ? TAB_SELECTED : TAB_NORMAL);
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_search_content, page).commit();
    }

    /**
     * Sends a search; the answer goes to the search page as suggestions or results.
     *
     * @param keyword    words typed
     * @param searchType 1 for suggestions while typing, 0 for a submitted search
     * @param queryType  service query type ("1" normal search, "4" suggestions)
     * @param specify    administrative code to search in, or "" for the map view
     * @param start      index of the first result
     */
    public void doSearch(String keyword, int searchType, String queryType, String specify, int start) {
        final int serial = ++requestSerial;
        if (TextUtils.isEmpty(keyword)) {
            if (searchType == 1) {
                searchFragment.showSuggestions(new SuggestResult().getItems());
            }
            return;
        }
        JSONObject post = new JSONObject();
        try {
            post.put("keyWord", keyword);
            post.put("level", Math.max(level, 1));
            post.put("mapBound", mapBound());
            post.put("queryType", queryType);
            post.put("start", start);
            post.put("count", PAGE_SIZE);
            if (!TextUtils.isEmpty(specify)) {
                post.put("specify", specify);
            }
        } catch (JSONException e) {
            AsyncLog.logException(e);
            return;
        }
        HttpUrl url = HttpUrl.parse(SEARCH_URL).newBuilder()
                .addQueryParameter("postStr", post.toString())
                .addQueryParameter("type", "query")
                .addQueryParameter("tk", SEARCH_TOKEN)
                .build();
        Request request = new Request.Builder().url(url).get().build();
        HttpManager.getDefaultClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AsyncLog.logInfo("search failed: " + e.getMessage());
                if (searchType == 0) {
                    runOnUiThread(() -> Toast.makeText(SearchActivity.this, "搜索失败：" + e.getMessage(), Toast.LENGTH_LONG).show());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body = response.body() == null ? "" : response.body().string();
                try {
                    JSONObject json = new JSONObject(body);
                    if (searchType == 1) {
                        SuggestResult result = parseSuggestions(json);
                        runOnUiThread(() -> {
                            if (serial == requestSerial && !isFinishing()) {
                                searchFragment.showSuggestions(result.getItems());
                            }
                        });
                    } else {
                        SearchResult result = parseResults(json);
                        runOnUiThread(() -> {
                            if (serial == requestSerial && !isFinishing()) {
                                searchFragment.showResults(result.getItems());
                                if (result.getItems().isEmpty()) {
                                    Toast.makeText(SearchActivity.this, "未搜索到结果", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    AsyncLog.logInfo("search reply not understood: " + body);
                }
            }
        });
    }

    /**
     * The box searched: about the map view around (x, y) at the current level.
     */
    private String mapBound() {
        double half = level <= 0 ? 180 : Math.min(180, 360 / Math.pow(2, level));
        return String.format(Locale.US, "%.6f,%.6f,%.6f,%.6f",
                Math.max(-180, longitude - half), Math.max(-90, latitude - half / 2),
                Math.min(180, longitude + half), Math.min(90, latitude + half / 2));
    }

    private SuggestResult parseSuggestions(JSONObject json) {
        SuggestResult result = new SuggestResult();
        JSONArray suggests = json.optJSONArray("suggests");
        if (suggests != null) {
            for (int i = 0; i < suggests.length(); i++) {
                JSONObject item = suggests.optJSONObject(i);
                if (item != null) {
                    result.getItems().add(new SuggestResult.Item(item.optString("name"),
                            item.optString("address"), item.optString("gbCode")));
                }
            }
        }
        return result;
    }

    private SearchResult parseResults(JSONObject json) {
        SearchResult result = new SearchResult();
        JSONArray pois = json.optJSONArray("pois");
        if (pois != null) {
            for (int i = 0; i < pois.length(); i++) {
                JSONObject item = pois.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                // "lonlat" is "longitude,latitude" (some replies separate with a space)
                String[] lonLat = item.optString("lonlat").trim().split("[,\\s]+");
                if (lonLat.length < 2) {
                    continue;
                }
                try {
                    result.getItems().add(new SearchResult.Item(item.optString("name"), item.optString("address"),
                            Double.parseDouble(lonLat[0]), Double.parseDouble(lonLat[1])));
                } catch (NumberFormatException ignored) {
                }
            }
        }
        return result;
    }
}
