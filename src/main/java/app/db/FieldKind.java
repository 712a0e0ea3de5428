package app.db;

/**
 * FieldDefinition 对象的字段类型
 */
public enum FieldKind {
		
		/** 字符串 */
		FIELD_TYPE_STRING, 
		/** GPS日期 */
		FIELD_TYPE_GPS_DATE, 
		/** 日期 */
		FIELD_TYPE_DATE, 
		/** 时间 */
		FIELD_TYPE_TIME,
		/** 日期 + 时间 */
		FIELD_TYPE_DATE_AND_TIME, 
		/** 整数 */
		FIELD_TYPE_INTEGER, 
		/** 浮点 */
		FIELD_TYPE_DOUBLE, 
		/** 二进制 */
		FIELD_TYPE_BLOB, 

		/** GPS X */
		FIELD_TYPE_GPSX, 
		/** GPS Y */
		FIELD_TYPE_GPSY, 
		/** GPS Z */
		FIELD_TYPE_GPSZ, 

		/** 带下拉框字符串 */
		FIELD_TYPE_DICLAYOUT, 
		
		/** 树形分类 */
		FIELD_TYPE_TREE_CATEGORY,
		
		/** 80 GPSX 字段类型 */
		FIELD_TYPE_GPSX80,

		/** 80 GPSY 字段类型 */
		FIELD_TYPE_GPSY80

}
