/*
 * Contract that hands an AdjunctDataSource to the caller's ResultCallback.
 */
package app.form.contract;

import app.form3.AdjunctDataSource;

public interface FormDataLoader {
    void onResult(app.dictionary.ResultCallback<AdjunctDataSource> callback);
}
