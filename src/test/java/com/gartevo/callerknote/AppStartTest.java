/*
 * Checks MyStore's first start. The licence dialog shows and accepting it is stored. The empty
 * notes list shows its placeholder, with the app name as title. The two services start in a fixed
 * order: ReceiverService at once, then SingleFloatingWindow with the open action after one second
 * of main-looper time.
 */
package com.gartevo.callerknote;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.gartevo.callerknote.Common.ActivityConstants;
import com.gartevo.callerknote.recevier.ReceiverService;
import com.gartevo.callerknote.singlefloatingwindow.SingleFloatingWindow;
import com.gartevo.callerknote.storeKeeper.MyStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startShowsTheLicenceThenTheEmptyListAndStartsBothServices() {
        MyStore store = Robolectric.buildActivity(MyStore.class).setup().get();
        AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(eula.isShowing());
        assertEquals(store.getString(R.string.eula_title), shadowOf(eula).getTitle());
        eula.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets work queued on the main looper after the click run before the stored acceptance is
        // read back.
        ShadowLooper.idleMainLooper();
        // A fresh AppEula reads the same shared preferences, so this proves the acceptance was
        // persisted, not only kept in the dialog.
        assertTrue(new AppEula(store).isEulaAccepted());

        TextView placeholder = (TextView) store.findViewById(R.id.store_placeholderText);
        assertEquals(View.VISIBLE, placeholder.getVisibility());
        assertEquals(store.getString(R.string.app_name), store.getSupportActionBar().getTitle());

        Intent receiver = shadowOf(store).getNextStartedService();
        assertEquals(ReceiverService.class.getName(), receiver.getComponent().getClassName());
        // The null here proves that the floating window request is delayed, not merely queued
        // second; the one-second idle below is what releases it.
        assertNull(shadowOf(store).getNextStartedService());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        Intent floating = shadowOf(store).getNextStartedService();
        assertEquals(SingleFloatingWindow.class.getName(), floating.getComponent().getClassName());
        assertEquals(ActivityConstants.START_FLOATING_WINDOW_OR_OPEN, floating.getAction());
    }
}
