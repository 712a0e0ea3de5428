/*
 * Contract for opening an adjunct from an activity, with a Boolean outcome reported through the
 * supplied handler.
 */
package app.adjunct3;

import app.callback.ResultHandler;

import android.app.Activity;

import com.calvira.dradavo.base.adjunct.IAdjunct;

public interface AdjunctOpener {
    void execute(Activity activity, IAdjunct adjunct, ResultHandler<Boolean> handler);
}
