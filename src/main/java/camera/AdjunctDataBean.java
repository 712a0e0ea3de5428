package camera;

import org.json.JSONObject;

import com.calvira.dradavo.base.adjunct.IAdjunctModel;

/**
 * 一条记录的数据：字段值、记录标识、所属表及其附件模型
 */
public interface AdjunctDataBean {

    /**
     * @return 是否写入成功
     */
    boolean setValue(String field, String value);

    String getValue(String field);

    String getDisplayValue(String field);

    String getDataId();

    boolean isModified();

    JSONObject toJson();

    IAdjunctModel getAdjunctModel();

    String getTableId();
}
