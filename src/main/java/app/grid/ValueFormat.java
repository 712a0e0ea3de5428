/*
 * Kinds of value a field can hold: text, dates and times, integers and doubles, several dictionary
 * forms, a tree category, and GPS values and times.
 */
package app.grid;

public enum ValueFormat {
    UniValueFormatText,
    UniValueFormatDate,
    UniValueFormatDateAndTime,
    UniValueFormatTime,
    UniValueFormatInt,
    UniValueFormatDouble,
    UniValueFormatLevelDictionary,
    UniValueFormatNoLevelDictionary,
    UniValueFormatGPSX,
    UniValueFormatGPSY,
    UniValueFormatGPSZ,
    UniValueFormatLayoutDictionary,
    UniValueFormatTreeCategorg,
    UniValueFormatGPSTime,
    UniValueFormatGPSX80,
    UniValueFormatGPSY80,
}
