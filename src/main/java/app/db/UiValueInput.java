/*
 * Lists the input kinds stored in FieldDefinition.inputType, which starts at UIValueInputNull.
 */
package app.db;

public enum UiValueInput {
    UIValueInputNull,
    UIValueInputText,
    UIValueInputInteger,
    UIValueInputDouble,
    UIValueInputDomain,
    UIValueInputDate
}
