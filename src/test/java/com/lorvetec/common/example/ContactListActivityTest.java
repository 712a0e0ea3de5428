package com.lorvetec.common.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorvetec.common.R;
import com.lorvetec.common.activity.CommonApplication;
import com.lorvetec.common.activity.FormsHub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The phone-contact list, started as the README's start does: it asks READ_CONTACTS, then lists the
 * contacts provider's people by initial with the index bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CommonApplication.class)
public class ContactListActivityTest {

    /**
     * The phone's contacts: name and number of each phone entry.
     */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {"张三", "139 0000 0003"});
            cursor.addRow(new Object[] {"", "139 0000 0004"});
            cursor.addRow(new Object[] {"李四", "139 0000 0002"});
            cursor.addRow(new Object[] {"白雪", "139 0000 0001"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void afterTheGrantItListsThePhonesContactsWithTheIndexBar() {
        Robolectric.buildContentProvider(PhoneContacts.class).create(ContactsContract.AUTHORITY);
        ContactListActivity activity = Robolectric.buildActivity(ContactListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.share_add_contact_recyclerview);
        assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, list.getAdapter().getItemCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        activity.onRequestPermissionsResult(71, new String[] {Manifest.permission.READ_CONTACTS},
                new int[] {PackageManager.PERMISSION_GRANTED});
        FormsHub.layout(activity);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("白雪", ((TextView) list.getChildAt(0).findViewById(R.id.list_item_contact_name)).getText().toString());
        assertEquals("李四", ((TextView) list.getChildAt(1).findViewById(R.id.list_item_contact_name)).getText().toString());

        // the last letter of the index bar is 张三's
        View sideBar = activity.findViewById(R.id.share_add_contact_sidebar);
        long t = SystemClock.uptimeMillis();
        sideBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, sideBar.getHeight() - 1, 0));
        FormsHub.layout(activity);
        PopupWindow hint = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("z", ((TextView) hint.getContentView().findViewById(R.id.dialog_letter_hint_textview)).getText().toString());
    }
}
