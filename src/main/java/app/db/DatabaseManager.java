/*
 * Serves as the process-wide registry of the survey database. open loads the layer registry, field
 * definitions and table relations from the metadata tables of one SQLite file into in-memory maps,
 * and the other methods answer lookups against those maps. Layers are kept twice: in a map keyed
 * by lower-cased name and in a list searched ignoring case; relations are keyed "left-right".
 * Dictionary trees come from a DictManager that open also registers with DictionaryCache, and
 * BusinessObject providers for keys, rows and layers come from a ProviderRegistry. Table lookups
 * find nothing until open has run, and a later open closes the old source and clears and reloads
 * layers, relations and the row cache.
 */
package app.db;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import api.RemoteService;
import app.action2.BusinessObject;
import app.dictionary2.DictionaryCache;
import app.action2.ProviderRegistry;
import app.grid.Sheet;
import app.grid.ValueFormat;
import com.draderio.mapzone.widget.query.QueryPanel;
import data.dict.DictManager;
import data.dict.NodeTree;

/**
 * 数据库容器 
 */
public class DatabaseManager {
	
	public static int DB_BUSY_TIMEOUT = 30000;

	/** 图层登记表：表名、别名、主键、几何类型、配置 JSON（键见 ConfigKeys） */
	public static final String TABLES_TABLE = "FL_SYS_TABLES";
	/** 字段定义表 */
	public static final String FIELDS_TABLE = "FL_SYS_FIELDS";
	/** 表关联：左表、右表、关联字段（"左=右,..."） */
	public static final String RELATIONS_TABLE = "FL_SYS_RELATIONS";
	
	// 所有库表的集合
	private Map<String, FeatureLayer> tables = new HashMap<>();
	/**
	 * The same layers as the map, in registry order; findTableInList scans it ignoring case.
	 */
	private ArrayList<FeatureLayer> tableList = new ArrayList<FeatureLayer>();
	private Map<String, TableSchema> relations = new HashMap<>();
	private Map<String, JoinCondition> views = new HashMap<>();
	private Map<String, Sheet> lookups = new HashMap<>();
	private Map<String, Object> extras = new HashMap<>();
	
	/**
	 * Supplies the BusinessObject for a key, a row or a layer; DataRow asks it whether a row may
	 * be saved and for display values.
	 */
	private ProviderRegistry sqlBuilder = new ProviderRegistry();
	
	/**
	 * Source of dictionary trees for fields; open replaces it on each call and hands the new one
	 * to DictionaryCache as its resolver.
	 */
	private DictManager resultProvider = new DictManager();

	/**
	 * Source for the opened file, also stored in sources under metaDbName and set on AppContext.
	 */
	private RemoteService defaultSource;           // 数据源
	private Map<String, RemoteService> sources = new HashMap<>();
	/**
	 * Rows keyed by row id, read by getTableNameFor and cleared by open.
	 */
	private HashMap<String,DataRow> rowCache;
	
	// 数据库引擎配置
	private DbEngine engine = DbEngine.DBEngineAndroid;
	public enum DbEngine{
		DBEngineAndroid,DBEngineNative
	}
	
	// 单例对象
	private static DatabaseManager instance;
	
	// 数据锁
	public static Object dbLockObject = new Object();

	/**
	 * Key under which the default source is stored in sources.
	 */
	private final String metaDbName = "META_DB";
	
	// 行校验
	private RowValidator rowValidator;

	/** 构造函数 */
	public DatabaseManager() {
		rowCache = new HashMap<>();
		prefix = "";
	}
	
	/**
	 * 返回 DatabaseManager  单例
	 * @return
	 */
	public static DatabaseManager getInstance (){
		// Created on the first call and reused afterwards.
		if(instance == null) {
			instance = new DatabaseManager();
		}
		return instance;
	}

	/**
	 * 打开调查库：库路径、默认数据源、每张登记表的图层（表定义、字段与配置）、表关联及行校验
	 * @param path 库文件路径
	 */
	public void open(String path) throws JSONException {
		// Closes the source of the previously opened database before its maps are cleared.
		if (defaultSource != null) {
			defaultSource.close();
		}
		tables.clear();
		tableList.clear();
		views.clear();
		rowCache.clear();
		dbPath = path;
		defaultSource = new RemoteService(path);
		sources.put(metaDbName, defaultSource);
		AppContext.getInstance().setDatabase(defaultSource);
		// Each registry row becomes one FeatureLayer. Its fields are read in SORT_ORDER order, and
		// a non-empty CONFIG is parsed as JSON; malformed text throws JSONException out of open
		// and leaves the maps partly filled. Each layer is registered under its lower-cased name.
		for (DataRow row : defaultSource.query("SELECT * FROM " + TABLES_TABLE).getRows()) {
			String name = row.getString("TABLE_NAME");
			ArrayList<FieldDefinition> fields = new ArrayList<>();
			for (DataRow item : defaultSource.query("SELECT * FROM " + FIELDS_TABLE
					+ " WHERE TABLE_NAME = ? ORDER BY SORT_ORDER", name).getRows()) {
				fields.add(readField(item));
			}
			String config = row.getString("CONFIG");
			TableSchema schema = new TableSchema(name, row.getString("TABLE_ALIAS"),
					TextUtils.isEmpty(config) ? null : new JSONObject(config), fields);
			FeatureLayer layer = new FeatureLayer(name, row.getString("PK_FIELD"), row.getString("SHAPE_TYPE"), schema);
			tables.put(name.toLowerCase(), layer);
			tableList.add(layer);
		}
		for (DataRow row : defaultSource.query("SELECT * FROM " + RELATIONS_TABLE).getRows()) {
			JoinCondition view = new JoinCondition(row.getString("LEFT_TABLE"), row.getString("RIGHT_TABLE"),
					row.getString("JOIN_FIELDS"));
			// A second relation with the same left and right aliases replaces the first.
			views.put(view.getLeftAlias() + "-" + view.getRightAlias(), view);
		}
		resultProvider = new DictManager();
		DictionaryCache.getInstance().setResolver(resultProvider);
		// The validator is set last, so isRowValid and isFieldValueValid report false until open
		// completes.
		rowValidator = new LayerRowValidator();
	}

	/**
	 * Maps one FL_SYS_FIELDS row onto a FieldDefinition. FIELD_TYPE is prefixed with "FIELD_TYPE_"
	 * to name a FieldKind constant, so STRING becomes FIELD_TYPE_STRING and an unknown type throws
	 * IllegalArgumentException. Numbers read through getInt default to 0, and flags are true only
	 * when stored as 1.
	 */
	private static FieldDefinition readField(DataRow row) {
		FieldDefinition field = new FieldDefinition();
		field.shortName = row.getString("TABLE_NAME");
		field.name = row.getString("FIELD_NAME");
		field.alias = row.getString("FIELD_ALIAS");
		field.fieldType = FieldKind.valueOf("FIELD_TYPE_" + row.getString("FIELD_TYPE"));
		field.maxLength = row.getInt("MAX_LENGTH");
		field.decimalDigits = row.getInt("DECIMAL_DIGITS");
		field.dictionary = row.getString("DICTIONARY");
		field.summary = row.getString("SUMMARY");
		field.treeFlag = row.getInt("TREE_FLAG") == 1;
		field.tag = row.getString("TAG");
		field.rawValue = row.getString("RAW_VALUE");
		field.sortOrder = row.getInt("SORT_ORDER");
		field.visible = row.getInt("VISIBLE") == 1;
		field.readOnly = row.getInt("READ_ONLY") == 1;
		field.required = row.getInt("REQUIRED") == 1;
		field.unit = row.getString("UNIT");
		field.controlType = row.getString("CONTROL_TYPE");
		field.defaultValue = row.getString("DEFAULT_VALUE");
		return field;
	}

	/**
	 * @param aliar
	 * @param pResultId
	 * @param dataRow
	 * @return
     */
	public String readValue(String aliar, String pResultId, DataRow dataRow){

		// Returns the filter SQL that the relation from aliar to pResultId builds for this row, or
		// null when no such relation exists.
		JoinCondition view;
		view = findView(aliar, pResultId);
		if (view == null) {
			return null;
		}
		return view.buildFilterSql(dataRow);
	}
	
	/**
	 * 获取左表关联的右表
	 * @param leftTable 左表名称
	 * @return
	 */
	public List<String> getAliasesOf(String leftTable) {
		// Collects, in map order, the right alias of every relation whose left alias equals
		// leftTable ignoring case; the local list shadows the tables field.
		leftTable = leftTable.toLowerCase();
		List<String> tables = new ArrayList<String>();
		
		Iterator iter = views.entrySet().iterator(); 
		while (iter.hasNext()) { 
				Map.Entry entry = (Map.Entry) iter.next();
				
				JoinCondition view = (JoinCondition) entry.getValue();
				String lt = view.getLeftAlias();
				String rt = view.getRightAlias();
				
				if (lt.toLowerCase().equals(leftTable)) {
					tables.add(rt);
				}
			
		}
		return tables;
	}
	
	/**
	 * 返回下拉框的数据源
	 * @param fld
	 * @return
	 */
	public NodeTree getResultSet(FieldDefinition fld) {
		// Tree-flagged fields take a cached tree by tag, and the others get the field's
		// dictionary; getResultSetFor below applies the same split, filtered by code.
		if (fld.treeFlag){
			return resultProvider.getCached(fld.tag);
		}
		
		return resultProvider.getDictionaryFor(fld);
	}
	
	/**
	 * 查找下拉栏位数据源
	 * @param fld
	 * @param code
	 * @return
	 */
	public NodeTree getResultSetFor(FieldDefinition fld, String code) {
		if (fld.treeFlag){
			return resultProvider.getCachedByKey(fld.tag, code);
		}
		return resultProvider.getDictionary(fld, code);
	}
	
	/**
	 * Unknown tables or fields fall back to text format rather than null.
	 */
	public ValueFormat getFieldType(String table, String field) {
		FeatureLayer tab = getTable(table);
		if(tab == null) {
			return ValueFormat.UniValueFormatText;
		}
		
		FieldDefinition fld = tab.getField(field);
		if(fld == null) {
			return ValueFormat.UniValueFormatText;
		}
		
		return fld.getUniFormat();
	}
	
	/**
	 * 根据简称获取 表名
	 * @param aliar
	 * @return
     */
	public String getTableNameByAlias(String aliar) {
		
		// Returns the left alias of the first relation, in HashMap order, whose right alias
		// matches; that order is unspecified, so when several match, which one wins is not fixed.
		// Returns "" when none matches.
		aliar = aliar.toLowerCase();
		
		Iterator iter = views.entrySet().iterator();
		
		while (iter.hasNext()) {

			Map.Entry entry = (Map.Entry) iter.next();

			JoinCondition view = (JoinCondition) entry.getValue();
			String rt = view.getRightAlias();

			if (rt.toLowerCase().equals(aliar)) {
				return view.getLeftAlias();
			}
		}
		
		return "";
	}
	
	/**
	 * 获取包含的所有表
	 * @param strTable
	 * @return
	 */
	public ArrayList<FeatureLayer> getTablesOf(String strTable) {
		// Right aliases that have no layer definition are left out of the list.
		ArrayList<FeatureLayer> list = new ArrayList<FeatureLayer>();
		
		Iterator iter = views.entrySet().iterator(); 
		while (iter.hasNext()) { 
				Map.Entry entry = (Map.Entry) iter.next();
				
				JoinCondition view = (JoinCondition) entry.getValue();
				String lt = view.getLeftAlias();
				String rt = view.getRightAlias();
				
				if (lt.toLowerCase().equals(strTable.toLowerCase())) {
					FeatureLayer tableDef = instance.findTableInList(rt); 
					if(tableDef != null) {
						list.add(tableDef);
					}
				}
			
		}
		return list;
	}
	
	/**
	 * 获取数据库表定义
	 * @param name 表名
	 * @return
	 */
	public FeatureLayer getTable(String name) {
		// Exact lookup by lower-cased name; null for empty or unknown names.
		if(TextUtils.isEmpty(name)) return null;
		
		return tables.get(name.toLowerCase());
	}
	
	/**
	 * 在表列表中查找对应的表
	 * @param tableName
	 * @return
	 */
	public FeatureLayer findTableInList(String tableName){
		if(TextUtils.isEmpty(tableName)) return null;
		
		for(FeatureLayer table : tableList){
			if (table.getLayerName().equalsIgnoreCase(tableName)) {
				return table;
			}
		}
		
		return null;
	}
	
	/**
	 * 按表名查找表定义
	 * @param key
	 * @return
	 */
	public FeatureLayer findTable(String key) {
		// Falls back to the case-insensitive list scan when the map has no entry.
		if(TextUtils.isEmpty(key)) return null;
		FeatureLayer tableDef = null;
		if((tableDef = tables.get(key.toLowerCase())) == null){
			tableDef = findTableInList(key); 
		}
		
		return tableDef;
	}
	
	/**
	 * 根据RowId 获取表名
	 * @param rowId
	 * @return
     */
	public String getTableNameFor(String rowId){
		// Gives the cached row's S_TABLENAME when it is present and non-empty, otherwise the row
		// id itself.
		String tableName = null;
		
		DataRow dataRow = rowCache.get(rowId); 
		
		if(dataRow != null) {
			tableName = dataRow.getString("S_TABLENAME");
		}
		
		return TextUtils.isEmpty(tableName) ? rowId : tableName;
	}
	
	/**
	 * 查找表关联
	 * @param aliar
	 * @param pResultId
	 * @return
	 */
	public JoinCondition findView(String aliar, String pResultId) {
		JoinCondition view = null;
		
		Iterator iter = views.entrySet().iterator(); 
		while (iter.hasNext()) { 
				Map.Entry entry = (Map.Entry) iter.next();
				view = (JoinCondition) entry.getValue();
				 
				String lt = view.getLeftAlias();
				String rt = view.getRightAlias();
				
				// Both aliases are compared ignoring case; null when no relation matches.
				if ((aliar.toLowerCase().equals(lt.toLowerCase())) && (pResultId.toLowerCase().equals(rt.toLowerCase()))) {
					return view;
				}
		}
		
		return null;
	}
	
	/**
	 * 行校验
	 * @param dataRow
	 * @return
	 */
	public boolean isRowValid(DataRow dataRow) {
		// Without a validator, as before open, every row is reported invalid.
		if(rowValidator == null) return false;
		
		String tableName = dataRow.getTableName();
		
		return rowValidator.checkFieldFormat(tableName, dataRow.getPkValue());
	}
	
	/**
	 * 字段值校验
	 * @param dataRow
	 * @return
	 */
	public boolean isFieldValueValid(DataRow dataRow) {
		if(rowValidator == null) return false;
		
		String tableName = dataRow.getTableName();
		String pk = dataRow.getPkValue();
		// A row without a key value is invalid before the validator is asked.
		if(TextUtils.isEmpty(pk)) return false;
		
		return rowValidator.checkFieldValue(tableName, pk);
	}
	
	/**
	 * @param rows
	 * @param rowCount
	 * @param params
	 * @return
     */
	public boolean checkRows(ArrayList<DataRow> rows, int rowCount ,QueryPanel.QueryParams params) {
		
		return rowValidator.checkRows(rows, rowCount, params);

	}

	public BusinessObject getQuery(String key) {
		return sqlBuilder.findProvider(key);
	}
	
	public BusinessObject getRowQuery(DataRow dataRow) {
		return sqlBuilder.findProviderFor(dataRow);
	}
	
	public BusinessObject getTableDefQuery(FeatureLayer tableDef) {
		return sqlBuilder.findProviderForLayer(tableDef);
	}

	private String prefix = "";

	/**
	 * 返回数据库路径
	 * @return
     */
	public String getPath() {
		return dbPath;
	}
	
	/**
	 * 返回 META_DB 对应的数据源
	 * @return
     */
	public RemoteService getMetaSource(){
		// The same source as getDefaultSource once open has run.
		return sources.get(metaDbName);
	}
	
	public PlaceholderDb getKey() {
		return null;
	}
	
	/**
	 * 返回默认数据源
	 * @return
     */
	public RemoteService getDefaultSource() {
		return defaultSource;
	}
	
	/**
	 * Returns false, so DataRow.setValue does not save on each edit.
	 */
	public boolean isAutoCommit() {
		return false;
	}
	
	private String dbPath;
	
	public boolean hasDbPath() {
		// True once open has stored a non-empty path.
		return !TextUtils.isEmpty(getPath());
	}

}
