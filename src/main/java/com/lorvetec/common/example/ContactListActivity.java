/*
 * Lists the device contacts with section headers and a letter side bar, loading them only when the
 * contacts read permission check passes. onInit must run initData before initTitleBar, because
 * loading fills contacts and the letterIndex map that the header decoration, adapter and side bar
 * are built from. When a granted result arrives for request code 71, the data is reloaded and a
 * new adapter and navigator list replace the old ones.
 */
package com.lorvetec.common.example;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.lorvetec.common.R;
import com.lorvetec.common.view.contacts.SideBar;
import com.calvira.dradavo.base.MzTitleBarActivity;
import com.calvira.dradavo.error.SafeTask;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Set;

import contacts.ContactItem;
import contacts.ContactLoader;
import contacts.PermissionHelper;
import contacts.SectionHeaderDecoration;
import contacts.ShareContactAdapter;

public class ContactListActivity extends MzTitleBarActivity {

    private LinearLayoutManager layoutManager;
    private ShareContactAdapter adapter;
    private RecyclerView recyclerView;
    private ArrayList<ContactItem> contacts;

    private final int requestCode = 71;

    /**
     * Maps the adapter position of each initial's first row to that initial, in list order;
     * LinkedHashMap keeps that order for both the navigators and the touch lookup.
     */
    private LinkedHashMap<Integer, String> letterIndex;

    private PopupWindow letterHintPopup;
    private View letterHintView;

    private void initTitleBar() {

        recyclerView = (RecyclerView) findViewById(R.id.share_add_contact_recyclerview);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // letterIndex has to exist already, which is why onInit calls initData first.
        recyclerView.addItemDecoration(new SectionHeaderDecoration(this, letterIndex));
        initAdapter();
        recyclerView.setAdapter(adapter);

        final SideBar sidebar = (SideBar) findViewById(R.id.share_add_contact_sidebar);
        // The index bar gets a copy of the letters taken now; a later grant hands it the new ones.
        sidebar.setNavigators(new ArrayList<String>(letterIndex.values()));
        sidebar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetter(String letter) {
                showLetterHint(letter);
            }

            @Override
            public void onTouchDown(String letter) {
                showLetterHint(letter);
                // Scans positions in insertion order and scrolls to the first whose initial equals
                // the touched letter exactly, with no case folding here.
                Set<Integer> positions = letterIndex.keySet();
                for (int position : positions) {
                    if (letterIndex.get(position).equals(letter)) {
                        layoutManager.scrollToPositionWithOffset(position, 0);
                        break;
                    }
                }
            }

            @Override
            public void onTouchUp(String letter) {
                hideLetterHint();
            }
        });
    }

    private void initData() {
        // The map is created once and afterwards only cleared and refilled, so the instance passed
        // to the header decoration in initTitleBar is the one later reloads refill.
        if (letterIndex == null) {
            letterIndex = new LinkedHashMap<>();
        }

        loadContacts();
    }

    private void initAdapter() {
        // The adapter is built over the current contacts list, and loadContacts replaces that
        // list, so after a reload a new adapter must be created and set on the RecyclerView.
        adapter = new ShareContactAdapter(LayoutInflater.from(this), contacts);
        adapter.setItemClickListener(new ShareContactAdapter.ItemClickListener() {
            @Override
            public void onItemClick(ContactItem item) {
                Snackbar.make(recyclerView, "Clicked " + item.getName(), Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Records the position of each row whose initial differs, ignoring case, from the row before;
     * initials A, a, B, C, C give {0:A, 2:B, 3:C}. Equal initials merge only when adjacent, so
     * contacts should be ordered by initial; an empty list leaves the map empty.
     */
    private void buildLetterIndex() {
        letterIndex.clear();
        if (contacts.size() == 0) return;
        putLetter(0, contacts.get(0).getInitial());
        for (int i = 1; i < contacts.size(); i++) {
            if (!contacts.get(i - 1).getInitial().equalsIgnoreCase(contacts.get(i).getInitial())) {
                putLetter(i, contacts.get(i).getInitial());
            }
        }
    }

    private void showLetterHint(String letter) {

        if (letterHintPopup == null) {
            letterHintView = getLayoutInflater().inflate(R.layout.dialog_letter_hint, null);
            letterHintPopup = new PopupWindow(letterHintView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
            letterHintPopup.setOutsideTouchable(true);
        }

        TextView textView = (TextView) letterHintView.findViewById(R.id.dialog_letter_hint_textview);
        textView.setText(letter);
        getWindow().getDecorView().post(new SafeTask(this) {
            @Override
            public void execute() {
                letterHintPopup.showAtLocation((View) getWindow().getDecorView().findViewById(android.R.id.content), Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    protected void onInit(Bundle savedInstanceState) {
        super.onInit(savedInstanceState);
        setContentView(R.layout.activity_contact_list);
        initData();
        initTitleBar();
    }

    protected void loadContacts() {
        // When the check fails, contacts becomes an empty list so the adapter and index still
        // build; a later grant is handled in onRequestPermissionsResult, which reloads through
        // initData.
        if (!PermissionHelper.checkAndRequestPermission(this, android.Manifest.permission.READ_CONTACTS, requestCode)) {
            contacts = new ArrayList<ContactItem>(0);
        } else {
            contacts = ContactLoader.load(this);
        }
        buildLetterIndex();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only results for this request code are handled, and only the first grant result is
        // checked, matching the single permission asked for in loadContacts.
        if (requestCode == this.requestCode) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Reloading replaces the contacts, so the list and the index bar take the new ones.
                initData();
                initAdapter();
                recyclerView.setAdapter(adapter);
                ((SideBar) findViewById(R.id.share_add_contact_sidebar)).setNavigators(new ArrayList<String>(letterIndex.values()));
            } else {
                Snackbar.make(recyclerView, "Do not have enough permission", Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    private void putLetter(int i, String initial) {
        letterIndex.put(i, initial);
    }

    private void hideLetterHint() {
        letterHintPopup.dismiss();
    }

    @Override
    protected boolean isBackIntercepted() {
        return false;
    }
}
