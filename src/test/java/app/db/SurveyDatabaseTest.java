package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.lorvetec.common.activity.CommonApplication;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import adjunct.Adjunct;
import adjunct.AdjunctManager2;
import app.celledit2.CoordinateCellEditor;
import app.dependency.DictionaryMap;
import app.dictionary2.Dictionary;
import app.save.SaveRule;
import data.dict.NodeTree;
import data.dict.TreeNode;
import form.parser.DependencyFactory;
import main.com.mapzone_utils_camera.photo.activity.AdjunctUtils;
import model.PhotoItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The data layer over the survey database that the forms program's start builds and opens.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class SurveyDatabaseTest {

    private static final String XB1 = "6f1d2c3a-0b4e-4d5f-8a9b-1c2d3e4f5a61";

    private DatabaseManager db;
    private FeatureLayer xb;

    @Before
    public void setUp() {
        db = DatabaseManager.getInstance();
        xb = db.getTable("ZD_XB");
    }

    @Test
    public void startOpensTheSurveyDatabaseAndItsLayers() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), CommonApplication.SURVEY_DB);
        assertEquals(file.getPath(), db.getPath());
        assertEquals(file.getPath(), db.getDefaultSource().getPath());
        assertNotNull(xb);
        assertEquals("小班调查", xb.toString());
        assertEquals("PK_UID", xb.getPrimaryKey());
        assertEquals(13, xb.getFields().size());
        assertEquals("地类", xb.getField("di_lei").alias);
        assertEquals(FieldKind.FIELD_TYPE_DOUBLE, xb.getField("MIAN_JI").fieldType);
        assertEquals(2, xb.getField("MIAN_JI").decimalDigits);
        // the layer's configuration
        assertEquals("GPS_X", xb.getTable().getSchema().getLongitudeField());
        assertEquals(6, xb.getTable().getSchema().getLatitudeDecimals());
        assertEquals("yyyy-MM-dd", xb.getTable().getRelations().get(0).getFormat());
        assertEquals(Collections.singletonList("BEI_ZHU"), xb.getTable().getFieldNames());
        assertFalse(xb.getTable().isReadOnly());
        assertTrue(db.getTable("FL_SYS_BACKUPDICTS").getTable().isReadOnly());
        // joins and the row validator
        assertEquals("ZD_MMJC", db.getTablesOf("zd_xb").get(0).getLayerName());
        assertEquals(Collections.singletonList("ZD_MMJC"), db.getAliasesOf("ZD_XB"));
        DataRow row = xb.query("PK_UID = 1", null).getRow(0);
        assertEquals("XB_GUID='" + XB1 + "'", db.readValue("ZD_XB", "ZD_MMJC", row));
        assertTrue(db.isRowValid(row));
        assertFalse(db.isRowValid(db.getTable("ZD_MMJC").query("PK_UID = 1", null).getRow(0)));
        assertNull(db.getTable("NO_SUCH_TABLE"));
    }

    @Test
    public void layerQueriesGiveRowsOfTheLayer() {
        RowSet rows = xb.query("XIAO_BAN = '0002'", null);
        assertEquals(1, rows.getRowCount());
        DataRow row = rows.getRow(0);
        assertEquals("ZD_XB", row.getTableName());
        assertEquals("2", row.getPkValue());
        assertEquals(3.5, row.getDouble("MIAN_JI"), 0);
        assertEquals("面积", rows.getDisplayName(5));

        assertEquals(2, xb.countByFilter(null));
        assertEquals(1, xb.countByFilter("DI_LEI = '0111'"));
        assertEquals(Arrays.asList("0111", "0112"), xb.getUniqueValues("DI_LEI", null, true));
        assertEquals("0002", xb.queryPage(null, "PK_UID", 1, 1).getRow(0).getString("XIAO_BAN"));
        assertEquals(0, xb.queryPage(null, "PK_UID", 1, 2).getRowCount());
        RowSet children = db.getTable("ZD_MMJC").query(db.readValue("ZD_XB", "ZD_MMJC", xb.query("PK_UID = 1", null).getRow(0)), "JING_JIE");
        assertEquals(2, children.getRowCount());
    }

    @Test
    public void recordsAreSavedAndEdited() {
        DataRow row = new DataRow("ZD_XB");
        row.setValue("XIAO_BAN", "0003");
        row.setValue("MIAN_JI", "4.5.");
        assertTrue(row.isDirty());
        assertTrue(row.save());
        assertFalse(row.isNotSaved());
        assertEquals("3", row.getPkValue());
        DataRow saved = xb.query("PK_UID = 3", null).getRow(0);
        assertEquals("0003", saved.getString("XIAO_BAN"));
        assertEquals("4.5", saved.getString("MIAN_JI"));

        saved.setValue("BEI_ZHU", "复查");
        saved.setValue("XIAO_BAN", "0009");
        assertTrue(saved.saveField("BEI_ZHU"));
        DataRow reread = xb.query("PK_UID = 3", null).getRow(0);
        assertEquals("复查", reread.getString("BEI_ZHU"));
        assertEquals("0003", reread.getString("XIAO_BAN"));
        assertTrue(saved.save());
        assertEquals("0009", xb.query("PK_UID = 3", null).getRow(0).getString("XIAO_BAN"));

        // codes show through the field's dictionary; a locked layer's rows can't be deleted
        assertEquals("乔木林地", xb.query("PK_UID = 1", null).getRow(0).getDisplayValue("DI_LEI"));
        assertEquals("9", row.formatValue("9", "DI_LEI"));
        assertTrue(saved.canDelete());
        assertFalse(db.getTable("FL_SYS_BACKUPDICTS").query("PK_UID = 1", null).getRow(0).canDelete());
        assertFalse(new DataRow("ZD_XB").canDelete());
    }

    @Test
    public void aSaveThatTheDatabaseRefusesAnswersFalse() {
        DataRow row = xb.query("PK_UID = 1", null).getRow(0);
        row.setValue("XIAO_BAN", "0005");
        db.getDefaultSource().execute("DELETE FROM ZD_XB WHERE PK_UID = ?", "1");
        assertFalse(row.save());
        assertTrue(row.isNotSaved());
    }

    @Test
    public void theSaveRuleAndTheDecimalLimitGateAnEdit() {
        CoordinateCellEditor editor = new CoordinateCellEditor(RuntimeEnvironment.getApplication(), null);
        SaveRule positive = new SaveRule() {
            @Override
            public SaveResult save(DataRow ruleRow, String content) {
                SaveResult result = new SaveResult();
                if (content.startsWith("-")) {
                    result.code = SaveResult.RESULT_CODE_FAILING;
                    result.message = "经度不能为负";
                }
                return result;
            }

            @Override
            protected String getType() {
                return "range";
            }
        };
        editor.bind(xb.getField("GPS_X"), xb.query("PK_UID = 1", null).getRow(0), positive);
        assertEquals(-1, editor.checkAndConfirm("-117.1", "-117.1"));
        assertEquals(0, editor.checkAndConfirm("117.123456", "117.123456"));
        // three decimals where the area keeps two: the user is asked before it is saved
        editor.bind(xb.getField("MIAN_JI"), xb.query("PK_UID = 1", null).getRow(0), null);
        assertEquals(0, editor.checkAndConfirm("4.56", "4.56"));
        assertEquals(-1, editor.checkAndConfirm("4.567", "4.567"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requiredFieldsRememberTheirLastValue() {
        FieldDefinition field = xb.getField("XIAO_BAN");
        field.setValue("0100");
        assertEquals("0100", field.describe());
        db.getDefaultSource().close();
        assertEquals("0100", db.getDefaultSource()
                .query("SELECT DEFAULT_VALUE FROM FL_SYS_FIELDS WHERE FIELD_NAME = ?", "XIAO_BAN").getRow(0).getString("DEFAULT_VALUE"));
    }

    @Test
    public void dictionaryTreesComeFromTheDictionaryTable() {
        NodeTree tree = db.getResultSet(xb.getField("DI_LEI"));
        ArrayList<TreeNode> roots = tree.getRootNodes();
        assertEquals(2, roots.size());
        assertEquals("林地", roots.get(0).name);
        assertEquals(Arrays.asList("0111", "0112"), Arrays.asList(roots.get(0).getChildren().get(0).code,
                roots.get(0).getChildren().get(1).code));
        assertEquals(1, tree.getNode("0112").getLevel());
        assertEquals("非林地", tree.getNameByCode("02"));
        assertEquals(2, db.getResultSet(xb.getField("YOU_SHI_SZ")).getRootNodes().get(0).getChildren().size());
        assertEquals(NodeTree.NULL, data.dict.DictManager.openDictionary("x", "NO_SUCH_TABLE", ""));
    }

    @Test
    public void formDictionariesComeFromTheSurveyDatabase() {
        DictionaryMap source = (DictionaryMap) DependencyFactory.create(RuntimeEnvironment.getApplication(),
                "zdb", "zq_zdb", "树种");
        Dictionary species = source.getDictionary("树种");
        assertEquals(4, species.getFlatItems().size());
        assertEquals("红松", species.getItemByKey("111").getName());
        assertEquals(2, species.filterByKey("100").getFlatItems().size());
        assertEquals("红松", Dictionary.filterByPrefix(species.getFlatItems(), "hs").get(0).getName());
        assertNull(source.getDictionary("地类"));
        DictionaryMap all = (DictionaryMap) DependencyFactory.create(RuntimeEnvironment.getApplication(),
                "zdb", "zq_zdb", "");
        assertNotNull(all.getDictionary("地类"));
    }

    @Test
    public void attachmentRecordsAreWrittenAndListed() {
        Adjunct photo = new Adjunct(1, "p1", "ZD_XB", XB1, "ZD_XB", "现场", "a.jpg", 117.1, 31.6, "20260512093000");
        final int[] written = {-1};
        AdjunctManager2.getInstance().insertAdjuncts(Collections.singletonList(photo), result -> written[0] = result);
        for (int i = 0; i < 100 && written[0] < 0; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(1, written[0]);
        ArrayList<PhotoItem> items = AdjunctUtils.queryAdjuncts(null, "ZD_XB", XB1);
        assertEquals(1, items.size());
        assertEquals("a.jpg", items.get(0).getName());
        assertTrue(AdjunctUtils.queryAdjuncts(null, "ZD_XB", "other").isEmpty());
    }
}
