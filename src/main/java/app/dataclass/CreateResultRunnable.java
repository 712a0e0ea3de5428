/*
 * On code 0 this stores the new class id in the data bean and reloads the class list, which then
 * reselects that class; any other code shows a failure dialog.
 */
package app.dataclass;

import app.dialog.DialogUtils;

class CreateResultRunnable implements Runnable {

    final CreateCallback callback;
    final int code;

    CreateResultRunnable(CreateCallback callback, int code) {
        this.callback = callback;
        this.code = code;
    }

    @Override
    public void run() {
        if (code == 0) {
            callback.controller.dataBean.setValue(DataClassFormController.FN_XB_DATACLASSES_ID, callback.name);
            callback.controller.loadDataClasses();
        } else {
            DialogUtils.showMessageDialog(callback.controller.getContext(), "新建数据分类失败。");
        }
    }

}
