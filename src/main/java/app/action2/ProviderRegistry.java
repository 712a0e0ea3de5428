/*
 * Maps table names to business objects. A name with no registered provider gets one shared
 * CommonBusinessObject, which is reloaded for that table on every such lookup.
 */
package app.action2;

import java.util.HashMap;
import java.util.Map;

import app.db.DataRow;
import app.db.FeatureLayer;

public class ProviderRegistry {
    Map<String, BusinessObject> providers = new HashMap<>();
    private CommonBusinessObject fallbackProvider = new CommonBusinessObject();

    public BusinessObject findProvider(String TableName) {
        BusinessObject provider = providers.get(TableName);
        if (provider == null) {
            // Every unregistered table shares this one instance. Any reference returned earlier
            // now points at the most recently loaded table.
            provider = fallbackProvider;
            fallbackProvider.loadTable(TableName);
        }
        return provider;
    }

    public BusinessObject findProviderFor(DataRow row) {
        // 数据表名称
        return findProvider(row.getTableName());
    }

    public BusinessObject findProviderForLayer(FeatureLayer layer) {
        // The layer's table name is used as the lookup name.
        return findProvider(layer.getLayerName());
    }
}
