/*
 * Handles taps and long presses from the adjunct list of a ShowAdjunctListActivity. A tap opens
 * ShowAdjunctActivity on the tapped item. A long press starts a one-item delete by asking the data
 * bean's adjunct model for a pre-delete check, which DeleteCheckCallback answers. The owner's
 * selector and readOnly fields are read when each event arrives.
 */
package com.lorvetec.common.activity;

import android.app.Activity;

import app.adjunct.ui.AdjunctAdapter;
import app.callback.ResultHandler;
import app.adjunct3.AdjunctHolder;

import com.lorvetec.camera.activity.ShowAdjunctActivity;
import com.calvira.dradavo.base.adjunct.IAdjunct;
import com.calvira.dradavo.base.adjunct.IAdjunctModel;

import bean.AdjunctDataBean;

import java.util.ArrayList;
import java.util.List;

class AdjunctItemListener implements AdjunctAdapter.AdjunctActionListener {
    final ShowAdjunctListActivity owner;

    AdjunctItemListener(ShowAdjunctListActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onAddClick() {

    }

    @Override
    public void onAdjunctLongPress(final IAdjunct adjunct) {
        AdjunctDataBean bean = owner.selector.getDataBean();
        IAdjunctModel adjunctModel = bean.getAdjunctModel();
        // Wraps the pressed item in a one-element list, the form that the model's check and the
        // later dialog both take.
        List<IAdjunct> adjuncts = new ArrayList<>();
        adjuncts.add(adjunct);
        ResultHandler<Boolean> callback = new DeleteCheckCallback(this, adjuncts);
        adjunctModel.beforeDeleteAdjuncts(owner, bean, adjuncts, callback);
    }

    @Override
    public void onAdjunctClick(List<IAdjunct> items, int index) {
        Activity activity = (Activity) owner;
        AdjunctDataBean dataBean = owner.selector.getDataBean();
        IAdjunctModel adjunctModel = dataBean.getAdjunctModel();
        // Packs the list, tapped index, model, read-only flag and data bean into the holder that
        // ShowAdjunctActivity is started with.
        AdjunctHolder viewHolder = new AdjunctHolder(items, index, adjunctModel);
        viewHolder.setSelected(owner.readOnly);
        viewHolder.setResult(dataBean);
        ShowAdjunctActivity.start(activity, viewHolder);
    }
}
