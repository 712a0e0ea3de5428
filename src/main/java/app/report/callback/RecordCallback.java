/*
 * Single-method callback that hands a DataClass value to whoever implements it.
 */
package app.report.callback;

import form.model.DataClass;

public interface RecordCallback {

    void onRecordReady(DataClass clickData);
}
