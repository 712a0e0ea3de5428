/*
 * Base description of one table configuration: its id, display name, version and a type code,
 * fixed at construction; JcdcConfig and SgdcConfig pass their own type constant.
 */
package excel;

public class ExcelConfig {
    private int version;
    private String excelId;
    private String excelName;
    private int type;

    public static final int EXCEL_TYPE_JCDC = 1;
    public static final int EXCEL_TYPE_SGDC = 2;
    public static final int EXCEL_TYPE_LIST = 3;
    /**
     * ExcelConfigLoader.parseTable accepts only this version, rejecting values above 1 and at or
     * below 0.
     */
    public static final int MAX_VERSION = 1;

    public ExcelConfig(int version, String excelId, String excelName, int type) {
        this.version = version;
        this.excelId = excelId;
        this.excelName = excelName;
        this.type = type;
    }

    public String getExcelId() {
        return excelId;
    }

    public String getExcelName() {
        return excelName;
    }

    public int getType() {
        return type;
    }
}
