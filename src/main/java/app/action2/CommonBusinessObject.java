/*
 * Generic business object used for any table without its own provider. loadTable points it at a
 * table and refreshes its actions. getFieldNames builds the column list to read from that table.
 * When the schema gives no stored list, it keeps only the columns whose names match a built-in
 * alias list, and failing that the extra list. loadTable must run before getFieldNames or
 * getDisplayName, which read the layer it sets.
 */
package app.action2;

import android.text.TextUtils;

import java.util.ArrayList;

import app.db.DataRow;
import app.db.DatabaseManager;
import app.db.FeatureLayer;
import app.db.FieldDefinition;
import app.db.TableSchema;

public class CommonBusinessObject extends BusinessObject {
    /**
     * Stays null until loadTable runs.
     */
    public FeatureLayer layer;

    // aliases 局限特定字段 如果aliases为空 则直接显示表中所有字段
    public String[] aliases = { "sheng,province,", "省,sheng,province,", "市,shi,city,", "县,xian,c_xian,",
                    "林业局,linyeju,", "乡,xiang,c_xiang,", "林场,linchang,", "村,cun,c_cun,", "林班,linban,c_linban,",
                    "小班,xiaoban,xiao_ban,c_xiaoban", "细班,xiban,xi_ban,c_xiban", "地类,dilei,",
                    "面积,mianji,mian_ji,"};

    /**
     * Empty by default, so only the built-in aliases match unless a caller fills this array.
     */
    public String[] extraAliases = new String[0];

    public CommonBusinessObject() {
        super(COMMON_BUSINESS_OBJECT);
    }

    private boolean matchesExtraAlias(String name) {
        if (matchesAlias(name))
            return true;
        name = name.toLowerCase();
        for (int i = 0; i < extraAliases.length; i++) {
            if (extraAliases[i].contains(name))
                return true;
        }
        return false;
    }

    private boolean matchesAlias(String name) {
        // The match is a substring test of the lowercased name against each entry. For example,
        // "CITY" becomes "city" and is found in "市,shi,city,".
        name = name.toLowerCase();
        for (int i = 0; i < aliases.length; i++) {
            // sheng,province, --> sheng
            // city --> city
            if (aliases[i].contains(name)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getFieldNames() {
        TableSchema table = layer.getTable();
        String fields = table.getFieldNameString();
        if (!TextUtils.isEmpty(fields)) {
            // A stored field list takes priority; its brackets are stripped, so "[a],[b]" becomes
            // "a,b".
            return fields.replace("[", "").replace("]", "");
        }

        StringBuilder sb = new StringBuilder();
        ArrayList<FieldDefinition> tfields = table.getFields();
        for (int i = 0; i < tfields.size(); i++) {
            if (matchesExtraAlias(tfields.get(i).name)) {
                // Each match is written with a leading comma; for fields shi and dilei this gives
                // ",shi,dilei".
                sb.append(",");
                sb.append(tfields.get(i).name);
            }
        }
        String fieldNames = sb.toString();
        if (!fieldNames.isEmpty()) {
            // Drops the first comma, giving "shi,dilei". If no field matched, "*" selects every
            // column.
            return fieldNames.substring(1);
        }
        return "*";
    }

    public void loadTable(String tableName) {
        // The data name is set before the layer is fetched, so the locate action reflects the new
        // table even if getTable returns null.
        setDataName(tableName);
        layer = DatabaseManager.getInstance().getTable(tableName);
    }

    @Override
    public String getDisplayName() {
        return layer.getLayerName();
    }

    @Override
    public boolean isAvailable(DataRow row) {
        return true;
    }
}
