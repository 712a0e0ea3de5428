package model;

import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import adjunct.DataRowReader;
import adjunct.Project;
import app.adjunct.AdjunctDownloader;
import app.db.DataRow;
import app.form3.JsonAdjunctData;
import app.util.AppConfig;

import com.calvira.dradavo.base.adjunct.AdjunctSettings;
import com.calvira.dradavo.base.adjunct.AdjunctType;
import com.calvira.dradavo.base.adjunct.BaseAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;
import com.calvira.dradavo.base.adjunct.MzLocation;

import form.model.AdjunctModel;
import main.com.mapzone_utils_camera.photo.activity.AdjunctUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A record row of the local database as the camera, the forms and the attachment screens see it:
 * a photo's name goes into the type's field and the row is saved; its attachments are the
 * FS_DOCUMENT records of its MZGUID, classified by the photo type after the MZGUID.
 */
public class DbUploader implements DataRowReader {

    private final String tableId;
    private final DataRow row;
    private boolean modified;
    private IAdjunctModel adjunctModel;

    public DbUploader(String tableId, DataRow row) {
        this.tableId = tableId;
        this.row = row;
    }

    @Override
    public void bindType(String typeId, String url) {
        setValue(typeId, url);
    }

    @Override
    public void commit() {
        row.save();
    }

    @Override
    public boolean setValue(String field, String text) {
        boolean written = row.setValue(field, text);
        modified |= written;
        return written;
    }

    @Override
    public String getValue(String field) {
        return row.getString(field);
    }

    @Override
    public String getDisplayValue(String field) {
        return row.getDisplayValue(field);
    }

    /** The record's MZGUID, which its attachments are stored under. */
    @Override
    public String getDataId() {
        return row.getString(JsonAdjunctData.DATA_ID_FIELD);
    }

    @Override
    public boolean isModified() {
        return modified;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(row.getPkName(), row.getPkValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /** The record's attachments, read from FS_DOCUMENT once. */
    @Override
    public IAdjunctModel getAdjunctModel() {
        if (adjunctModel == null) {
            String guid = getDataId();
            Project project = AdjunctManager2.getInstance().getCurrentProject();
            Map<String, List<IAdjunct>> classified = new LinkedHashMap<>();
            for (Adjunct record : AdjunctManager2.getInstance().getAdjuncts(guid)) {
                String owner = record.getMainBodyGuid();
                String classifyId = owner.length() > guid.length() + 1 ? owner.substring(guid.length() + 1)
                        : AdjunctSettings.DEFAULT_ADJUNCT_CLASSIFY_ID;
                if (!classified.containsKey(classifyId)) {
                    classified.put(classifyId, new ArrayList<IAdjunct>());
                }
                classified.get(classifyId).add(toAdjunct(record, project));
            }
            AdjunctModel model = new AdjunctModel();
            for (Map.Entry<String, List<IAdjunct>> entry : classified.entrySet()) {
                model.putAdjuncts(entry.getKey(), entry.getValue());
            }
            adjunctModel = model;
        }
        return adjunctModel;
    }

    /**
     * An attachment record as the attachment screens show it: its file in the project's photo
     * directory, downloaded from the attachment server when it is not there.
     */
    private BaseAdjunct toAdjunct(Adjunct record, Project project) {
        MzLocation location = new MzLocation();
        try {
            location.setLongitude(Double.parseDouble(record.getCoorX()));
            location.setLatitude(Double.parseDouble(record.getCoorY()));
        } catch (NumberFormatException | NullPointerException e) {
            // no coordinates recorded
        }
        long time = 0;
        try {
            time = Long.parseLong(AdjunctUtils.parseTimeToMillis(record.getModifyTime()));
        } catch (NumberFormatException e) {
            // no time recorded
        }
        String path = AppConfig.getInstance().getPhotoDir(record.getDirName(), record.getSubDirName()) + record.getFileName();
        BaseAdjunct adjunct = new BaseAdjunct(record.getType() == 2 ? AdjunctType.VIDEO : AdjunctType.PICTURE,
                record.getFileName(), path, time, location, record.getAuthor(), String.valueOf(record.getId()));
        adjunct.setDataId(getDataId());
        adjunct.setTableId(tableId);
        adjunct.setDownloadAdjunctPath(AdjunctDownloader.buildAdjunctUrl(project, record));
        return adjunct;
    }

    @Override
    public String getTableId() {
        return tableId;
    }
}
