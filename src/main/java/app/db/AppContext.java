package app.db;

import api.RemoteService;

/**
 * 数据访问上下文：当前数据库及图层查询语句的生成
 */
public class AppContext {

    private static AppContext instance;

    private RemoteService database;

    public static synchronized AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    public RemoteService getDatabase() {
        return database;
    }

    public void setDatabase(RemoteService database) {
        this.database = database;
    }

    /**
     * @return 查询图层全部字段的语句
     */
    public LayerQuery createQuery(FeatureLayer layer) {
        return new LayerQuery(layer);
    }

    /**
     * 图层的查询语句
     */
    public static class LayerQuery {

        private final FeatureLayer layer;

        LayerQuery(FeatureLayer layer) {
            this.layer = layer;
        }

        public String getSql() {
            String fields = layer.getFieldNameList(true);
            if (fields.isEmpty()) {
                fields = "*";
            }
            return "SELECT " + fields + " FROM [" + layer.getLayerName() + "]";
        }
    }
}
