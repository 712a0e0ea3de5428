/*
 * Display operations for a form screen: the step, progress, error messages, and showing, clearing
 * or reading the form cells.
 */
package app.form.contract;

import app.form3.AdjunctDataSource;
import app.form3.FormCellManager;

public interface FormView {
    void setStep(int step);
    void showProgress();
    void hideProgress();
    void showError(String message);

    FormCellManager getForm();
    void clearForm();
    void showForm(AdjunctDataSource dataSource);
}
