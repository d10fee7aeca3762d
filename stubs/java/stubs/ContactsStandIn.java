/* Stand-in for the phone's contacts database (Android's contacts provider, not this app's): answers
   ContactsContract.PhoneLookup filter queries from the contacts that a run adds. Runs and tests
   register it under Robolectric for ContactsContract.AUTHORITY. */
package stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsStandIn extends ContentProvider {
    private final List<String[]> contacts = new ArrayList<>();

    public void addContact(String name, String number) {
        contacts.add(new String[] {name, number});
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /** The number is the last path segment of a PhoneLookup filter URI; each match is a row. */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int id = 0; id < contacts.size(); id++) {
            String[] contact = contacts.get(id);
            if (!PhoneNumberUtils.compare(contact[1], uri.getLastPathSegment())) {
                continue;
            }
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : projection) {
                row.add(column.equals(PhoneLookup.DISPLAY_NAME) ? contact[0] : column.equals(PhoneLookup._ID) ? (Object) (long) id : null);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
