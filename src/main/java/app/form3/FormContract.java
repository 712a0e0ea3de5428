/*
 * Read-side contract a form offers its cells: data structure, style state, per-field rules, lookup
 * values, cell search, expression configs, adjunct settings and name.
 */
package app.form3;

import com.calvira.dradavo.base.adjunct.AdjunctSettings;

import java.util.List;

import expression.ExpressionRule;
import app.dictionary.FieldResolver;
import style.FormState;

public interface FormContract {
    FieldResolver getDataStructure();

    FormState getState();

    CellRule findRule(String field);

    List<String> lookupValues(String field);

    FormCell findItem(String field);

    List<ExpressionRule> getConfigs();

    AdjunctSettings getAdjunctSettings();

    String getName();
}
