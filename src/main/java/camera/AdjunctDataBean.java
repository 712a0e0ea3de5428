package camera;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The record an attachment belongs to: its table, its row id and the row's field values.
 */
public class AdjunctDataBean implements Serializable {

    private String tableId;
    private String dataId;
    private final Map<String, String> values = new LinkedHashMap<>();

    public AdjunctDataBean() {
    }

    public AdjunctDataBean(String tableId, String dataId) {
        this.tableId = tableId;
        this.dataId = dataId;
    }

    public String getTableId() {
        return tableId;
    }

    public String getDataId() {
        return dataId;
    }

    public String getValue(String field) {
        return values.get(field);
    }

    public void setValue(String field, String value) {
        values.put(field, value);
    }
}
