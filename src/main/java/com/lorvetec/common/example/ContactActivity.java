/*
 * Shows a contact picker built from the registered contacts dictionary, with a letter side bar
 * that jumps the list to each section. initTitleBar loads the dictionary items into the adapter
 * and item decoration, builds the letter-to-position map and wires the side bar. Touching a letter
 * shows a centred popup hint, pressing scrolls that section to the top, and lifting scrolls again
 * and hides the hint a second later.
 */
package com.lorvetec.common.example;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.view.contacts.SideBar;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.SafeTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import contacts.ContactAdapter;
import contacts.ContactItemDecoration;

import app.dictionary2.Dictionary;
import app.dictionary2.DictionaryItem;
import app.dictionary2.DictionaryRegistry;

// select user
public class ContactActivity extends MzTitleBarActivity {

    private ContactAdapter adapter;
    private PopupWindow letterHintPopup;
    private ContactItemDecoration indexAdapter;
    private View letterHintView;
    /**
     * Upper-cased section letter to the adapter position of its first item, filled by
     * buildLetterIndex and read by the side bar touch handlers.
     */
    private HashMap<String, Integer> letterPositions;
    private List<DictionaryItem> contacts;
    private LinearLayoutManager layoutManager;

    @Override
    protected boolean isBackIntercepted() {
        return false;
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setTitle("选择人员");
        setContentView(R.layout.activity_test);
        initTitleBar();
    }

    private void initTitleBar() {

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_recycler_view_test_activity);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ContactAdapter(this);

        // The items come out in the dictionary's order, which is both the row order and the order
        // the letter index is built in.
        Dictionary dictionary = DictionaryRegistry.getInstance().getDictionary("contacts");
        dictionary.markLoaded();

        indexAdapter = new ContactItemDecoration(this);
        setContacts(dictionary.collectItems());
        recyclerView.setAdapter(adapter);

        final SideBar sideBar = (SideBar) findViewById(R.id.side_bar_test_activity);
        // Building the navigators also fills letterPositions, which the touch handlers below read,
        // so this call has to come before any touch.
        sideBar.setNavigators(buildLetterIndex(dictionary.collectItems()));
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetter(String letter) {
                showLetterHint(letter);
            }

            @Override
            public void onTouchDown(String letter) {
                showLetterHint(letter);
                // Offset 0 puts the section's first row at the top of the list instead of merely
                // bringing it into view.
                int position = letterPositions.get(letter);
                layoutManager.scrollToPositionWithOffset(position, 0);
            }

            @Override
            public void onTouchUp(String letter) {
                int position = letterPositions.get(letter);
                layoutManager.scrollToPositionWithOffset(position, 0);
                hideLetterHint();
            }
        });
    }

    /**
     * Starts a section whenever the first character changes, with digits folded into '#'; for
     * example Anna, Amy, Bob, 3D give letters A, B, # and positions A→0, B→2, #→3. Sections only
     * merge when adjacent, so items must arrive grouped by first character.
     */
    private List<String> buildLetterIndex(List<DictionaryItem> items) {
        letterPositions = new HashMap<String, Integer>();

        List<String> letters = new ArrayList<String>();

        char letter = 0;
        int index = 0;
        for (DictionaryItem item : items) {

            char l = item.getName().charAt(0);
            if (l >= '0' && l <= '9') {
                l = '#';
            }

            if (l != letter) {
                letter = l;
                letterPositions.put(String.valueOf(letter).toUpperCase(), index);
                letters.add(String.valueOf(letter).toUpperCase());
            }

            index += 1;
        }

        return letters;
    }

    private void setContacts(List<DictionaryItem> contacts) {
        this.contacts = contacts;
        adapter.setItems(contacts);
        indexAdapter.setItems(contacts);
    }

    private void showLetterHint(String letter) {

        // The popup and its view are inflated once on first use and reused; it is created
        // non-focusable.
        if (letterHintPopup == null) {
            letterHintView = getLayoutInflater().inflate(R.layout.dialog_letter_hint, null);
            letterHintPopup = new PopupWindow(letterHintView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
            letterHintPopup.setOutsideTouchable(true);
        }

        TextView textView = (TextView) letterHintView.findViewById(R.id.dialog_letter_hint_textview);
        textView.setText(letter);
        // The text is set right away, but showing is posted to the decor view so it runs on a
        // later pass of the UI thread.
        getWindow().getDecorView().post(new SafeTask(this) {
            @Override
            public void execute() {
                letterHintPopup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
        });
    }

    private void hideLetterHint() {

        // Dismissal waits 1000 ms so the hint stays readable for a second after the finger lifts.
        getWindow().getDecorView().postDelayed(new SafeTask(this) {
            @Override
            public void execute() {
                letterHintPopup.dismiss();
            }
        }, 1000);
    }
}
