/*
 * Receives the service's answer to a class-creation request and passes its result code to a
 * CreateResultRunnable on the UI thread of the controller's activity; name holds the new class id
 * given by createDataClass.
 */
package app.dataclass;

import app.callback.ResultHandler;

import android.app.Activity;

/**
 * 建立新分类回调。
 */
class CreateCallback extends ResultHandler<Boolean> {

    final DataClassFormController controller;
    final String name;

    CreateCallback(DataClassFormController controller, String name) {
        this.controller = controller;
        this.name = name;
    }

    @Override
    protected void onResult(int code, String message, Boolean obj) throws Exception {
        Activity activity = (Activity) controller.getContext();
        activity.runOnUiThread(new CreateResultRunnable(this, code));
    }

}
