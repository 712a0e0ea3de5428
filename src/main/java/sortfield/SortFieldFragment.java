package sortfield;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * One picker per slot of the used list; choosing a field writes it into that slot. Entry 0 of
 * the selectable fields stands for "no field".
 */
public class SortFieldFragment extends Fragment {

    private ArrayList<SortField> allFields = new ArrayList<>();
    private ArrayList<SortField> usedFields = new ArrayList<>();

    public SortFieldFragment withFields(ArrayList<SortField> allFields, ArrayList<SortField> usedFields) {
        this.allFields = allFields;
        this.usedFields = usedFields;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, padding);

        for (int i = 0; i < usedFields.size(); i++) {
            TextView title = new TextView(getContext());
            title.setText("排序字段" + (i + 1));
            layout.addView(title);

            Spinner spinner = new Spinner(getContext());
            ArrayAdapter<SortField> adapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, allFields);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            spinner.setSelection(indexOf(usedFields.get(i)), false);
            final int slot = i;
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    SortField chosen = allFields.get(position);
                    usedFields.set(slot, chosen.isEmpty() ? new SortField("", "") : chosen);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            layout.addView(spinner);
        }
        return layout;
    }

    private int indexOf(SortField used) {
        if (used == null || used.isEmpty()) {
            return 0;
        }
        for (int i = 0; i < allFields.size(); i++) {
            if (used.getField().equals(allFields.get(i).getField())) {
                return i;
            }
        }
        return 0;
    }
}
