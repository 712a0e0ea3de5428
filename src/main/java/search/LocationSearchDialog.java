package search;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Lets the user choose how a position is typed: decimal degrees (1000), degrees-minutes-seconds
 * (1001) or plane coordinates (1002).
 */
public class LocationSearchDialog extends DialogFragment {

    public interface OnCoordinateTypeSelected {
        void onSelected(int type);
    }

    private static final String[] NAMES = {"经纬度DD.DD°", "经纬度DD.MM.SS", "平面坐标"};
    private static final int[] TYPES = {1000, 1001, 1002};

    private OnCoordinateTypeSelected listener;

    public void setOnCoordinateTypeSelected(OnCoordinateTypeSelected listener) {
        this.listener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setTitle("坐标类型")
                .setItems(NAMES, (dialog, which) -> {
                    if (listener != null) {
                        listener.onSelected(TYPES[which]);
                    }
                })
                .create();
    }
}
