/*
 * Static helpers that adapt IAdjunctModel's synchronous delete check to the callback form.
 */
package com.calvira.dradavo.base.adjunct;

import app.callback.ResultHandler;

import android.content.Context;

import java.util.List;

import bean.AdjunctDataBean;

/**
 * IAdjunctModel 的默认实现
 */
public final class AdjunctModelHelper {
    public static void beforeDeleteAdjunctsAsync(IAdjunctModel model, Context context, AdjunctDataBean dataBean, List<IAdjunct> deletedAdjuncts, final ResultHandler<Boolean> resultCallback) {
        // Runs the model's synchronous check on the calling thread and passes its result to the
        // handler with code 0 and an empty message.
        resultCallback.dispatch(
                0, "",
                model.beforeDeleteAdjuncts(context, dataBean, deletedAdjuncts)
        );
    }

    /**
     * Returns false for any input without consulting the model.
     */
    public static boolean beforeDeleteAdjunctsSync(IAdjunctModel model, Context context, AdjunctDataBean dataBean, List<IAdjunct> deletedAdjuncts) {
        return false;
    }
}
