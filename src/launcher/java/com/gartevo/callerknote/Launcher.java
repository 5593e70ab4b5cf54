/*
 * Runs the app's first start under Robolectric and prints what a user would see. It builds the
 * MyStore activity, accepts the licence dialog, then creates the services the activity asked to
 * start, in the order it asked for them, through startService. Between those steps it idles the
 * main looper so that delayed work runs. Finally it reads the action bar title, the notes list (or
 * its placeholder text when the list is empty) and the windows held by the window manager shadow.
 */
package com.gartevo.callerknote;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.gartevo.callerknote.recevier.ReceiverService;
import com.gartevo.callerknote.singlefloatingwindow.SingleFloatingWindow;
import com.gartevo.callerknote.storeKeeper.MyStore;
import com.gartevo.callerknote.storeKeeper.db.Notes;
import com.gartevo.callerknote.stubs.ContactsProviderStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start in its host, Robolectric (run it with `mvn -q test -Dtest=Launcher`): launches
 * MyStore, accepts the licence agreement through its dialog, creates the services MyStore asked
 * to start and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() {
        // Registers ContactsProviderStandIn under the contacts authority, so that contact lookups
        // made by the app reach a registered provider.
        Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
        MyStore store = Robolectric.buildActivity(MyStore.class).setup().get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Licence agreement: " + shadowOf(eula).getTitle());
        // The positive button stores acceptance in AppEula's preferences and dismisses the dialog,
        // so the licence is not shown again in this run.
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // During setup MyStore queues only the ReceiverService start. The floating window request
        // appears after one second of main-looper time, as AppStartTest checks, so the looper is
        // idled before the second intent is fetched.
        startService(shadowOf(store).getNextStartedService());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        startService(shadowOf(store).getNextStartedService());
        // Two more seconds cover the floating window's entry timing (about 1.25 s in
        // FloatingButtonTest), so the button has settled before the screen is read.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);

        System.out.println("Title: " + store.getSupportActionBar().getTitle());
        ListView list = (ListView) store.findViewById(R.id.listView);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Each adapter item is cast to Notes, so an item of any other type throws here.
            Notes note = (Notes) list.getAdapter().getItem(i);
            System.out.println("Note: " + note.getName() + " " + note.getPhoneNumber() + " " + note.getDate() + " " + note.getTextNote());
        }
        if (list.getAdapter().getCount() == 0) {
            System.out.println("Notes: " + ((TextView) store.findViewById(R.id.store_placeholderText)).getText());
        }
        // Views without an id are skipped, because getResourceEntryName needs a real resource id.
        // "button shown" is printed only when that window contains action_a and the button is on
        // screen.
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(store.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            View button = window.findViewById(R.id.action_a);
            if (window.getId() != View.NO_ID) System.out.println("Floating window: " + store.getResources().getResourceEntryName(window.getId())
                    + (button != null && button.isShown() ? ", button shown" : ""));
        }
    }

    private void startService(Intent intent) {
        System.out.println("Service started: " + intent.getComponent().getShortClassName() + " " + intent.getAction());
        // Dispatch goes by class name: any intent not aimed at ReceiverService is created as
        // SingleFloatingWindow. startCommand(0, 1) passes flags 0 and start id 1.
        if (intent.getComponent().getClassName().equals(ReceiverService.class.getName())) {
            Robolectric.buildService(ReceiverService.class, intent).create().startCommand(0, 1);
        } else {
            Robolectric.buildService(SingleFloatingWindow.class, intent).create().startCommand(0, 1);
        }
    }
}
