/*
 * Shows the contacts in a grid with a search box above it. Each edit to the search text re-filters
 * the adapter and scrolls the grid to the top. Tapping a contact opens a dialog that shares its
 * name and number through WhatsApp or another app. onAttach stores the context that onCreateView
 * and the dialog rely on, and the fragment lifecycle calls it first. Showing the fragment focuses
 * the search box and requests the keyboard, and hiding it closes the keyboard.
 */
package com.gartevo.callerknote.singlefloatingwindow.contacts;

import android.app.Dialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.gartevo.callerknote.R;
import com.gartevo.callerknote.tools.MyEnvironmentTools;

import java.util.List;
import java.util.Map;

public class ContactsFragment extends Fragment {
    GridView gridContacts;
    EditText textInput;
    List<CustomContact> contacts;
    List<Map<String, String>> contactsInfo, contatsInfoDisplay;
    Cursor cursor;
    Context context;
    ContactsAdapter contactsAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_contacts_main, container, false);
        gridContacts = (GridView) rootView.findViewById(R.id.frag_contact_gridview);
        textInput = (EditText) rootView.findViewById(R.id.frag_contact_search);

        // Uses the context saved in onAttach. The adapter reads all contacts while it is
        // constructed.
        contactsAdapter = new ContactsAdapter(context);
        gridContacts.setAdapter(contactsAdapter);

        // handel onclicks etc ...
        gridContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index the filtered list, so getItem returns the contact shown in the
                // tapped cell.
                final CustomContact contact = (CustomContact) contactsAdapter.getItem(position);
                showSelectionDialog(contact);
            }
        });

        textInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs once per edit with the final text. reset() clearing the field also passes
                // through here, restoring the full list.
                contactsAdapter.applyFilter(textInput.getText().toString());
                // Moves the grid's scroll back to the origin, because the filtered list may have
                // shrunk.
                gridContacts.scrollTo(0, 0);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    private void showSelectionDialog(final CustomContact contact) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_share_contact);
        TextView name = (TextView) dialog.findViewById(R.id.popup_contact_name);

        TextView number = (TextView) dialog.findViewById(R.id.popup_contact_number);
        name.setText(contact.name);
        number.setText(contact.phoneNumber);

        final Button shareOnWhatsApp = (Button) dialog.findViewById(R.id.popup_share_whatsapp);
        final Button shareViaOthers = (Button) dialog.findViewById(R.id.popup_share_others);


        // Tapping outside closes the dialog without sharing anything.
        dialog.setCanceledOnTouchOutside(true);

        shareOnWhatsApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog first, then shares the name and number as two
                // lines of text.
                dialog.dismiss();
                MyEnvironmentTools.shareToWhatsapp(context, contact.name + "\n" + contact.phoneNumber, MyEnvironmentTools.ShareType.TEXT);
            }
        });
        shareViaOthers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                MyEnvironmentTools.shareToOtherApps(context, contact.name + "\n" + contact.phoneNumber, MyEnvironmentTools.ShareType.TEXT);
            }
        });
        dialog.show();

    }

    /**
     * Clearing the field fires the text watcher with an empty string, which shows every contact
     * again.
     */
    public void reset() {
        textInput.setText("");
    }

    public void showKeyboardAndFocusTextView(Context c) {
        textInput.requestFocus();
        InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides any keyboard tied to this field's window, then requests it again for the newly
        // focused field.
        mgr.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
        mgr.showSoftInput(textInput, InputMethodManager.SHOW_IMPLICIT);
    }

    public void closeKeyboard(Context c) {
        textInput.clearFocus();
        InputMethodManager mgr = (InputMethodManager) c.getSystemService(Context.INPUT_METHOD_SERVICE);
        mgr.hideSoftInputFromWindow(textInput.getWindowToken(), 0);

    }

    @Override
    public void onResume() {
        try {
            // Only a fragment that is currently shown asks for the keyboard on resume. Any
            // exception from that request is swallowed.
            if (isVisible()) {
                showKeyboardAndFocusTextView(getActivity());
            }
        } catch (Exception e) {

        }
        super.onResume();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Called when a fragment transaction shows or hides this fragment, so the keyboard follows
        // visibility.
        if (!hidden) {
            showKeyboardAndFocusTextView(getActivity());
        } else {
            closeKeyboard(getActivity());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public String getText() {
        // Returns null until onCreateView has created the search field.
        if (textInput != null) {
            return textInput.getText().toString();
        } else
            return null;
    }

    /**
     * Writes the search text to savedText.txt in the app folder only when it is non-empty, and
     * returns true only in that case. The bytes use the platform's default charset.
     */
    public boolean saveIfContentIsPresent() {
        boolean opOk = false;

        String writtenText = textInput.getText().toString();

        if (writtenText.length() > 0) {
            MyEnvironmentTools.saveFile(getActivity(), MyEnvironmentTools.getMyAppFolder(getActivity().getApplicationContext()), "savedText.txt", writtenText.getBytes());
            opOk = true;
        }

        return opOk;
    }
}
