package example;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import cn.dradavo.lincao.portal.R;

import com.dradavo.maplibrary.bean.MapViewParam;
import com.dradavo.maplibrary.view.MapControlView;

/**
 * Example host of the map library: one screen holding MapControlView as a host app would, with the
 * area picker and the place name at the map centre that the portal hides. Its map server is
 * portal_app_server (the map-server stand-in); start it with ./start map.
 */
public class MapExample extends AppCompatActivity {
    /** The token that the host's login handed it. */
    public static final String TOKEN = "example-token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MapControlView map = new MapControlView(this);
        map.setId(R.id.mcv_map);
        setContentView(map);
        map.initData(new MapViewParam.Builder()
                .setUrl(getString(R.string.portal_app_server))
                .setToken(TOKEN)
                .setAppId(getString(R.string.secondary_mapzone_id))
                .build());
    }
}
