package app.db;

/**
 * Storage-level column types, distinct from the FieldKind editing types.
 */
public enum DbFieldType {
	
	DB_FIELDTYPE_STRING,	// 字符串
	DB_FIELDTYPE_INTEGER,   // 整数
	DB_FIELDTYPE_DOUBLE,    // 浮点/双精度浮点
	DB_FIELDTYPE_DATE,      // 日期
	DB_FIELDTYPE_TIME,      // 时间
	DB_FIELDTYPE_DATETIME,  // 时间 + 日期
	DB_FIELDTYPE_BLOB;      // 二进制大字段

}
