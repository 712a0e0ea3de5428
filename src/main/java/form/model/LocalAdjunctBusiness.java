package form.model;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.base.adjunct.AdjunctType;
import com.calvira.dradavo.base.adjunct.BaseAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctBusiness;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import java.io.File;
import java.io.FileOutputStream;

import bean.AdjunctDataBean;
import camera.LocationProvider;

/**
 * Attachment business that keeps the files on local storage under a base directory, one folder
 * per record, and the attachment list in an AdjunctModel.
 */
public class LocalAdjunctBusiness implements IAdjunctBusiness {

    private final String baseDir;
    private IAdjunctModel adjunctModel = new AdjunctModel();
    private AdjunctSettings adjunctSettings = new AdjunctSettings();
    private AdjunctDataBean dataBean;

    public LocalAdjunctBusiness(String baseDir) {
        this.baseDir = baseDir;
    }

    @Override
    public boolean beforeSaveAdjunct(Context context, AdjunctDataBean bean, AdjunctSettings settings, IAdjunct photoIAdjunct) {
        return beforeSaveAdjunct(bean, settings, photoIAdjunct);
    }

    @Override
    public boolean beforeSaveAdjunct(AdjunctDataBean bean, AdjunctSettings settings, IAdjunct photoIAdjunct) {
        return true;
    }

    @Override
    public IAdjunct createAdjunctBean(AdjunctDataBean bean, AdjunctSettings.AdjunctClassify classify, AdjunctType type) {
        long now = System.currentTimeMillis();
        String suffix = type == AdjunctType.VIDEO ? ".mp4" : type == AdjunctType.AUDIO ? ".amr" : ".jpg";
        String name = now + suffix;
        String path = getAdjunctDir(bean, type) + name;
        BaseAdjunct adjunct = new BaseAdjunct(type, name, path, now, null, "");
        adjunct.setAdjunctClassify(classify);
        if (bean != null) {
            adjunct.setDataId(bean.getDataId());
            adjunct.setTableId(bean.getTableId());
        }
        return adjunct;
    }

    @Override
    public String getAdjunctDir(AdjunctDataBean bean) {
        return getAdjunctDir(bean, AdjunctType.PICTURE);
    }

    @Override
    public String getAdjunctDir(AdjunctDataBean bean, AdjunctType type) {
        String dir = baseDir;
        if (!dir.endsWith(File.separator)) {
            dir += File.separator;
        }
        if (bean != null && !TextUtils.isEmpty(bean.getDataId())) {
            dir += bean.getDataId() + File.separator;
        }
        File folder = new File(dir);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        return dir;
    }

    @Override
    public IAdjunctModel getAdjunctModel() {
        return adjunctModel;
    }

    @Override
    public void setAdjunctModel(IAdjunctModel model) {
        this.adjunctModel = model;
    }

    @Override
    public AdjunctSettings getAdjunctSettings() {
        return adjunctSettings;
    }

    @Override
    public void setAdjunctSettings(AdjunctSettings adjunctsSettings) {
        this.adjunctSettings = adjunctsSettings;
    }

    @Override
    public void getCustomWatermark(LocationProvider locationProvider) {
    }

    @Override
    public AdjunctDataBean getDataBean() {
        return dataBean;
    }

    @Override
    public void setDataBean(AdjunctDataBean bean) {
        this.dataBean = bean;
    }

    @Override
    public void onCameraActivityCreate(Activity context, boolean isCustomCamera) {
    }

    @Override
    public void onCameraActivityDestroy() {
    }

    /**
     * Writes the photo bytes to the attachment's path and adds the attachment to the model.
     */
    @Override
    public boolean onSaveAdjunct(Context context, byte[] bitmapData, AdjunctSettings settings, IAdjunct adjunct, AdjunctDataBean dataBean) {
        File file = new File(adjunct.getAdjunctPath());
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bitmapData);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        if (adjunctModel != null) {
            adjunctModel.addAdjunct(dataBean, adjunct.getAdjunctClassify(), adjunct);
        }
        return true;
    }
}
