package contacts;

import android.app.Activity;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Reads the phone's contacts (name and number) and sorts them by initial.
 */
public class ContactLoader {

    public static ArrayList<ContactItem> load(Activity activity) {
        ArrayList<ContactItem> contacts = new ArrayList<>();
        String[] projection = {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER};
        Cursor cursor = null;
        try {
            cursor = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    projection, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    String number = cursor.getString(1);
                    // A contact without a name has no initial to index it by.
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    contacts.add(new ContactItem(name, number));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        Collections.sort(contacts);
        return contacts;
    }
}
