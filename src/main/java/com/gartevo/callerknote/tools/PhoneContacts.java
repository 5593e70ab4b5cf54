/*
 * Reads contacts from the Android contacts provider. getAllContact builds a name-sorted list of
 * every phone entry, and getContact finds the display name for a single number. getAllContact
 * keeps its map and list in package-visible static fields and replaces them on each call, so they
 * hold whatever the last call produced.
 */
package com.gartevo.callerknote.tools;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.gartevo.callerknote.singlefloatingwindow.contacts.CustomContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class PhoneContacts {

    static List<CustomContact> contacts;
    static HashMap<String, CustomContact> hashContacts;

    public static List<CustomContact> getAllContact(Context c) {

        ContentResolver cr = c.getContentResolver();
        Cursor phones = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                null,
                null,
                null);

        // Rows are keyed by display name, so a contact with several numbers, or several contacts
        // sharing a name, collapse into one entry holding the last row's number and account type.
        hashContacts = new HashMap<>(phones.getCount());
        while (phones.moveToNext()) {
            String name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
            String phoneNumber = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            String accountType = phones.getString(phones.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE_AND_DATA_SET));
            hashContacts.put(name, new CustomContact(name, phoneNumber,accountType));
        }
        phones.close();

        List<String> sortedkeys = new ArrayList<>(hashContacts.keySet());
        // Natural String order is case-sensitive, so names starting with uppercase letters sort
        // before lowercase ones.
        Collections.sort(sortedkeys);


        contacts = new ArrayList<>(sortedkeys.size());

        for (String key : sortedkeys){
            contacts.add(hashContacts.get(key));
        }

        return contacts;
    }


    /**
     * Queries PhoneLookup for the encoded number; if several rows match, the last row's name is
     * returned, and null means no match.
     */
    public static String getContact(Context c, String phoneNumber) {
        ContentResolver cr = c.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

        Cursor phones = cr.query(uri, null, null, null, null);
        String name = null;
        while (phones.moveToNext()) {
            name = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }

        phones.close();

        return name;
    }
}
