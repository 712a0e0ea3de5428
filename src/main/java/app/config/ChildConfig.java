package app.config;

/**
 * 时间格式化字段配置的一项：字段、字段类型（datetime/date/time）及格式化规则
 */
public class ChildConfig {

    private String name;
    private String fieldName;
    private String type;
    private String format;

    public ChildConfig(String fieldName, String type, String format) {
        this.name = fieldName;
        this.fieldName = fieldName;
        this.type = type;
        this.format = format;
    }

    public String getName() {
        return name;
    }

    public String getFieldName() {
        return fieldName;
    }

    public String getType() {
        return type;
    }

    public String getFormat() {
        return format;
    }
}
