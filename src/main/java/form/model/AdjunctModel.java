package form.model;

import android.content.Context;

import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.callback.ResultHandler;
import bean.AdjunctDataBean;
import core.FieldSchema;

/**
 * 记录附件的本地模型：按附件分类编号缓存附件列表
 */
public class AdjunctModel implements IAdjunctModel {

    private final Map<String, List<IAdjunct>> adjunctCache = new HashMap<>();

    /**
     * @param classifyId 附件分类编号
     * @param adjuncts   该分类的附件
     */
    public void putAdjuncts(String classifyId, List<IAdjunct> adjuncts) {
        adjunctCache.put(classifyId, adjuncts == null ? new ArrayList<>() : adjuncts);
    }

    private List<IAdjunct> listOf(AdjunctSettings.AdjunctClassify classify) {
        String id = classify == null ? AdjunctSettings.DEFAULT_ADJUNCT_CLASSIFY_ID : classify.getClassifyId();
        List<IAdjunct> list = adjunctCache.get(id);
        if (list == null) {
            list = new ArrayList<>();
            adjunctCache.put(id, list);
        }
        return list;
    }

    @Override
    public FieldSchema<Boolean> addAdjunct(AdjunctDataBean dataBean, AdjunctSettings.AdjunctClassify classify, IAdjunct photoIAdjunct) {
        if (photoIAdjunct == null) {
            return new FieldSchema<>(false, "附件为空", false);
        }
        List<IAdjunct> list = listOf(classify);
        if (classify != null && classify.getMaxSize() > 0 && list.size() >= classify.getMaxSize()) {
            return new FieldSchema<>(false, "附件数量已达上限" + classify.getMaxSize(), false);
        }
        list.add(photoIAdjunct);
        return new FieldSchema<>(true, "", true);
    }

    @Override
    public void beforeDeleteAdjuncts(Context context, AdjunctDataBean dataBean, List<IAdjunct> photos, ResultHandler<Boolean> resultCallback) {
        resultCallback.dispatch(0, "", beforeDeleteAdjuncts(context, dataBean, photos));
    }

    @Override
    public boolean beforeDeleteAdjuncts(Context context, AdjunctDataBean dataBean, List<IAdjunct> photos) {
        // false lets the callers go on to their confirm dialog and delete
        return false;
    }

    @Override
    public void deleteAdjuncts(Context context, AdjunctDataBean dataBean, List<IAdjunct> photos, ResultHandler<Boolean> resultCallback) {
        if (photos != null) {
            for (List<IAdjunct> list : adjunctCache.values()) {
                list.removeAll(photos);
            }
        }
        resultCallback.dispatch(0, "", true);
    }

    @Override
    public Map<String, List<IAdjunct>> getAdjunctCache() {
        return adjunctCache;
    }

    @Override
    public void getAdjuncts(AdjunctDataBean dataBean, AdjunctSettings.AdjunctClassify classify, ResultHandler<List<IAdjunct>> resultCallback) {
        resultCallback.dispatch(0, "", new ArrayList<>(listOf(classify)));
    }
}
