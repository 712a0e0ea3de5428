package main.com.mapzone_utils_camera.wiget;

import android.app.Dialog;
import android.view.ViewGroup;
import android.view.Window;

import androidx.fragment.app.DialogFragment;

/**
 * A dialog fragment whose window takes the width and height set on it (pixels; 0 leaves the
 * window's own size), applied when it starts and at once while it shows.
 */
public class DialogWidget extends DialogFragment {

    private int width;
    private int height;

    public void setWidth(int width) {
        this.width = width;
        applySize();
    }

    public void setHeight(int height) {
        this.height = height;
        applySize();
    }

    @Override
    public void onStart() {
        super.onStart();
        applySize();
    }

    private void applySize() {
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window == null) {
            return;
        }
        window.setLayout(width > 0 ? width : ViewGroup.LayoutParams.WRAP_CONTENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
