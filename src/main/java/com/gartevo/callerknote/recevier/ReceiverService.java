/*
 * Runs as a background service that keeps a receiver registered for phone-state and outgoing-call
 * broadcasts, and turns call events into commands for the floating-window service. An outgoing
 * call, or a ringing state not seen just before, starts SingleFloatingWindow with the animate-once
 * action. A new idle state starts it with the close action. The static lastState suppresses
 * repeats of the same phone state. The receiver also stores the call's number in
 * ActivityConstants.phoneNumber, either from the outgoing-call extra or from a PhoneStateListener
 * it attaches on its first phone-state broadcast.
 */
package com.gartevo.callerknote.recevier;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.gartevo.callerknote.Common.ActivityConstants;
import com.gartevo.callerknote.singlefloatingwindow.SingleFloatingWindow;

public class ReceiverService extends Service {
    CallsBroadcastReceiver mReceiver;
    IntentFilter callStateFilter;

    public ReceiverService() {

    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding returns no interface.
        return null;
    }

    @Override
    public void onCreate() {
        // Registering here ties the receiver's lifetime to the service. onDestroy unregisters this
        // same instance.
        mReceiver = new CallsBroadcastReceiver();
        callStateFilter = new IntentFilter("android.intent.action.PHONE_STATE");
        callStateFilter.addAction("android.intent.action.NEW_OUTGOING_CALL");
        registerReceiver(mReceiver, callStateFilter);
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        super.onDestroy();
    }


    public static class CallsBroadcastReceiver extends BroadcastReceiver {

        private final String outgoingCallBroadcast = "android.intent.action.NEW_OUTGOING_CALL";
        private final String incomingCallBroadcast = "android.intent.action.PHONE_STATE";
        /**
         * Static, so it persists between broadcasts and is shared by every instance. It starts
         * empty, so the first ringing or idle state always passes the repeat check.
         */
        private static String lastState = "";
        /**
         * Created at most once per receiver instance, on that instance's first phone-state
         * broadcast.
         */
        private CallStateListener callStateListener = null;
        private TelephonyManager telephonyManager;
        Context context;

        @Override
        public void onReceive(Context context, Intent intent) {
            this.context = context;
            String action = intent.getAction();
            if (intent.getAction() != null && (!intent.getAction().equals(Intent.ACTION_SCREEN_ON))) {
                if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {

                }
            }



            // Animate-once is the default action. Only the idle branch swaps it for the close
            // action.
            Intent noteServiceIntent = new Intent(context, SingleFloatingWindow.class);
            noteServiceIntent.setAction(ActivityConstants.START_FLOATING_WINDOW_OR_ANIMATE_ONCE);

            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            if (action != null) {
                // Outgoing call: show the floating window; ringing: show it once; idle: close it
                if (action != null &&
                        (action.equals(outgoingCallBroadcast))) {


                    // Clearing lastState lets the next ringing or idle state through even if it
                    // matches the one before this call. For example, with idle, then an outgoing
                    // call, then idle again, the second idle still closes the window.
                    lastState = "";
                    context.startService(noteServiceIntent);


                } else if (action != null &&
                        (action.equals(incomingCallBroadcast)) && state.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
                    // Phone-state broadcasts can repeat a state. For example, two RINGING
                    // broadcasts in a row start the service only once.
                    if (!lastState.equals(state)) {
                        lastState = state;
                        context.startService(noteServiceIntent);
                    }
                } else if (action != null &&
                        (action.equals(incomingCallBroadcast)) && state.equals(TelephonyManager.EXTRA_STATE_IDLE)) {
                    if (!lastState.equals(state)) {
                        lastState = state;
                        noteServiceIntent.setAction(ActivityConstants.CLOSE_FLOATING_WINDOW);
                        context.startService(noteServiceIntent);
                    }
                }
            }
            // Phone-state broadcasts attach the listener that captures incoming numbers.
            // Outgoing-call broadcasts instead take the dialed number straight from the intent
            // extra.
            if (action != null && action.equalsIgnoreCase("android.intent.action.PHONE_STATE")) {
                if (callStateListener == null) {
                    callStateListener = new CallStateListener();
                    telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                }
            } else if (action.equalsIgnoreCase("android.intent.action.NEW_OUTGOING_CALL")) {
                String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
                if (number != null) {
                    ActivityConstants.phoneNumber = number;
                }
            }
        }

        class CallStateListener extends PhoneStateListener {
            boolean incall = false;

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                switch (state) {
                    // Only ringing with a non-null number updates the shared number. Every other
                    // state leaves it untouched.
                    case TelephonyManager.CALL_STATE_RINGING:
                        // phone ringing...
                        if (incomingNumber != null) {
                            ActivityConstants.phoneNumber = incomingNumber;
                            incall = true;
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
