/*
 * Lists the value-format kinds stored in FieldDefinition.formatType, which starts at
 * UIValueFormatNull.
 */
package app.db;

public enum UiValueFormat {
    UIValueFormatNull,
    UIValueFormatDate,
    UIValueFormatNumber;
}
