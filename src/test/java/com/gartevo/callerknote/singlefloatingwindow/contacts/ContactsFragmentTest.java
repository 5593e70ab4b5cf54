/*
 * Tests the contacts fragment on its own, added to the content view of a plain support activity,
 * using the seeding and lookup helpers from MultipadTest. The setup commits synchronously and
 * idles the looper, so the grid and search field exist before they are looked up. Tests then
 * filter through the search field, tap items to open the share dialog, and call the fragment's
 * getText, saveIfContentIsPresent and reset directly.
 */
package com.gartevo.callerknote.singlefloatingwindow.contacts;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.gartevo.callerknote.R;
import com.gartevo.callerknote.tools.MyEnvironmentTools;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import static com.gartevo.callerknote.singlefloatingwindow.MultipadTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** ContactsFragment hosted in a support FragmentActivity. */
@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
    FragmentActivity activity;
    ContactsFragment fragment;
    GridView grid;
    EditText search;

    @Before
    public void host() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        addContacts(activity, "Anna Bell", "+44 7700 900123", "bob", "555 0100", "Zed", "0123 555 9");
        fragment = new ContactsFragment();
        // commitNow attaches the fragment before findViewById runs. Idling afterwards runs
        // anything the fragment posted to the main looper.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        grid = activity.findViewById(R.id.frag_contact_gridview);
        search = activity.findViewById(R.id.frag_contact_search);
    }

    Dialog tap(int position) {
        // Passes the position as the row id too, then takes whichever dialog Robolectric recorded
        // last and asserts it is showing.
        grid.performItemClick(null, position, position);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void gridShowsContactsAndFilters() {
        assertEquals(List.of("Anna Bell", "Zed", "bob"), names(grid));
        search.setText("Bob");
        assertEquals(List.of("bob"), names(grid));
        // getView with a null convertView builds a fresh row for the first filtered item, so its
        // number can be read without layout.
        assertEquals("555 0100", text(grid.getAdapter().getView(0, null, grid), R.id.fragment_contact_number));
    }

    @Test
    public void tapOpensShareDialogWithNameAndNumber() {
        search.setText("zed");
        Dialog dialog = tap(0);
        View popup = dialog.getWindow().getDecorView();
        assertEquals("Zed", text(popup, R.id.popup_contact_name));
        assertEquals("0123 555 9", text(popup, R.id.popup_contact_number));

        dialog.findViewById(R.id.popup_share_others).performClick();
        assertFalse(dialog.isShowing());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Zed\n0123 555 9"));

        tap(0).findViewById(R.id.popup_share_whatsapp).performClick();
        assertEquals(NO_WHATSAPP, ShadowToast.getTextOfLatestToast());
        // The earlier intent was already taken at the previous getNextStartedActivity, so null
        // here means this click started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        installWhatsapp(activity);
        tap(0).findViewById(R.id.popup_share_whatsapp).performClick();
        sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).startsWith("Zed\n0123 555 9"));
    }

    @Test
    public void resetGetTextAndSaveIfContentIsPresent() throws Exception {
        File saved = new File(MyEnvironmentTools.getMyAppFolder(activity), "savedText.txt");
        assertEquals("", fragment.getText());
        assertFalse(fragment.saveIfContentIsPresent());
        assertFalse(saved.exists());

        search.setText("an");
        assertEquals("an", fragment.getText());
        assertTrue(fragment.saveIfContentIsPresent());
        assertEquals("an", new String(Files.readAllBytes(saved.toPath())));

        fragment.reset();
        assertEquals("", fragment.getText());
        assertEquals(3, grid.getAdapter().getCount());
    }
}
