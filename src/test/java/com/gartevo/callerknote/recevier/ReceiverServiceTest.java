/*
 * Checks how ReceiverService turns phone broadcasts into SingleFloatingWindow commands and into
 * the caller number kept in ActivityConstants.phoneNumber. Before each test, setup creates and
 * starts the service as MyStore does and sends an outgoing call, then forgets the services started
 * so far. As a result, nextStartedAction reports only the starts the test itself causes.
 */
package com.gartevo.callerknote.recevier;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.gartevo.callerknote.Common.ActivityConstants;
import com.gartevo.callerknote.singlefloatingwindow.SingleFloatingWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReceiverServiceTest {

    private Application app;
    private ShadowApplication shadowApp;

    @Before
    public void createServiceAsMyStoreStartsIt() {
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // Creating and starting the service is what lets it react to the broadcasts sent below.
        Robolectric.buildService(ReceiverService.class, new Intent(app, ReceiverService.class)).create().startCommand(0, 1);
        ActivityConstants.phoneNumber = "draft";
        // An outgoing call clears the receiver's remembered state, so each test starts from it.
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550100"));
        // Drops the floating window start caused by the setup's outgoing call.
        shadowApp.clearStartedServices();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are delivered through the main looper, so idling delivers this one before the
        // caller's assertions run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent phoneState(String state) {
        return new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
    }

    private String nextStartedAction() {
        // Each call consumes one queued start; null means nothing further was started.
        Intent started = shadowApp.getNextStartedService();
        if (started == null) {
            return null;
        }
        // Every start the receiver makes must target SingleFloatingWindow; only the action
        // differs.
        assertEquals(SingleFloatingWindow.class.getName(), started.getComponent().getClassName());
        return started.getAction();
    }

    @Test
    public void ringingOpensTheFloatingWindowOnceAndIdleClosesIt() {
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertEquals(ActivityConstants.START_FLOATING_WINDOW_OR_ANIMATE_ONCE, nextStartedAction());
        // A second RINGING within the same call starts nothing, so the window is opened only once
        // per call.
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        assertNull(nextStartedAction());
        // Going IDLE ends the call and sends the close command.
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_IDLE));
        assertEquals(ActivityConstants.CLOSE_FLOATING_WINDOW, nextStartedAction());
    }

    @Test
    public void outgoingCallStartsTheWindowAndStoresTheNumber() {
        broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "5550199"));
        assertEquals(ActivityConstants.START_FLOATING_WINDOW_OR_ANIMATE_ONCE, nextStartedAction());
        assertEquals("5550199", ActivityConstants.phoneNumber);
    }

    @Test
    public void ringingListenerStoresTheCallerAndKeepsItOnANullNumber() {
        broadcast(phoneState(TelephonyManager.EXTRA_STATE_RINGING));
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Application.TELEPHONY_SERVICE);
        // setCallState notifies the phone state listeners registered with the telephony service.
        // The number given reaches ActivityConstants.phoneNumber, and a later null number leaves
        // the stored one untouched.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550123");
        assertEquals("5550123", ActivityConstants.phoneNumber);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, null);
        assertEquals("5550123", ActivityConstants.phoneNumber);
    }
}
