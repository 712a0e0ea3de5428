package app.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.calvira.dradavo.view.CommonButton;
import com.lorvetec.common.R;
import com.lorvetec.common.formview.view.DynamicBarCallback;

import app.callback.ResultHandler;
import app.dictionary.ResultCallback;
import form.model.DataClass;
import form.model.FieldListProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The template picker lists the templates its form loads, one button each.
 */
@RunWith(RobolectricTestRunner.class)
public class TemplateSelectDialogTest {

    @Test
    public void showListsTheLoadedTemplates() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TemplateSelectDialog dialog = new TemplateSelectDialog(activity, new Templates());
        dialog.show();
        shadowOf(Looper.getMainLooper()).idle();

        RecyclerView list = dialog.findViewById(R.id.rv_template_list_select_template_dialog);
        list.measure(0, 0);
        list.layout(0, 0, 800, 800);
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(list.getChildCount() > 0);
        TextView first = list.getChildAt(0).findViewById(R.id.tv_title_name_select_zq_layout);
        assertTrue(first instanceof CommonButton);
        assertEquals("样地", first.getText().toString());
    }

    private static class Templates implements DynamicBarCallback {
        @Override public boolean isEditable() { return true; }
        @Override public boolean isAddVisible() { return true; }
        @Override public boolean isImportVisible() { return true; }
        @Override public boolean checkName(Context context, String name) { return true; }
        @Override public boolean onItemSelected(Context context, String name, int index, ResultHandler handler) { return false; }
        @Override public List<DataClass> getTemplates(Context context) { return Collections.emptyList(); }
        @Override public void onAddField(Context context) { }
        @Override public void onImportTemplate(Context context) { }

        @Override
        public void loadTemplates(Context context, ResultCallback<List<FieldListProvider>> handler) {
            List<FieldListProvider> list = new ArrayList<>();
            list.add(new DataClass("1", "样地"));
            list.add(new DataClass("2", "样木"));
            handler.onSuccess(list);
        }
    }
}
