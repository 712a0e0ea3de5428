/*
 * Contract for resolving a form cell's dictionary through a callback, and for matching and finding
 * dependency source nodes.
 */
package app.dictionary;

import app.dependency.DependencySource;

import app.form3.AdjunctDataSource;
import app.form3.FormCell;

import app.dictionary2.Dictionary;

public interface FieldResolver {
    boolean resolve(FormCell cell, AdjunctDataSource dataSource, ResultCallback<Dictionary> callback);
    boolean matches(DependencySource item);

    DependencySource findNode(String s);
}
