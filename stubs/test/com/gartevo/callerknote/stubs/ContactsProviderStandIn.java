// Stand-in for the phone's contacts provider (authority com.android.contacts), for tests and runs
// only: the app never registers it. It keeps the phone rows inserted into it and serves the two
// queries the app makes: every phone row, and the rows whose number matches a PhoneLookup filter.
package com.gartevo.callerknote.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.provider.ContactsContract.RawContacts;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsProviderStandIn extends ContentProvider {

    private static final String[] COLUMNS = {Phone.DISPLAY_NAME, Phone.NUMBER, RawContacts.ACCOUNT_TYPE_AND_DATA_SET};

    private final List<Object[]> rows = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(new Object[] {values.getAsString(COLUMNS[0]), values.getAsString(COLUMNS[1]), values.getAsString(COLUMNS[2])});
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        boolean lookup = uri.toString().startsWith(PhoneLookup.CONTENT_FILTER_URI.toString());
        MatrixCursor cursor = new MatrixCursor(COLUMNS);
        for (Object[] row : rows) {
            if (!lookup || PhoneNumberUtils.compare(uri.getLastPathSegment(), (String) row[1])) {
                cursor.addRow(row);
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
