package fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Asks for a new display name; a changed, non-empty name goes to the NameCallback.
 */
public class ModifyNameDialogFragment extends DialogFragment {

    public interface NameCallback {
        void setName(String name);
    }

    private String currentName = "";
    private NameCallback nameCallback;

    public void setCurrentName(String currentName) {
        this.currentName = currentName == null ? "" : currentName;
    }

    public void setNameCallback(NameCallback nameCallback) {
        this.nameCallback = nameCallback;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        final EditText nameEdit = new EditText(requireContext());
        nameEdit.setSingleLine(true);
        nameEdit.setText(currentName);
        nameEdit.setSelection(currentName.length());
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("修改姓名")
                .setView(nameEdit)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", null)
                .create();
        dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            String name = nameEdit.getText().toString().trim();
            if (TextUtils.isEmpty(name)) {
                Toast.makeText(requireContext(), "姓名不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            dismiss();
            if (!name.equals(currentName) && nameCallback != null) {
                nameCallback.setName(name);
            }
        }));
        return dialog;
    }
}
