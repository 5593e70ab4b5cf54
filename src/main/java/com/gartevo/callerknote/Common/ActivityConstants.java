/*
 * Holds process-wide mutable static state and action strings. The receiver writes the latest
 * call's number into phoneNumber, and two of the action strings are set as Intent actions when it
 * starts the floating-window service.
 */
package com.gartevo.callerknote.Common;

import com.gartevo.callerknote.storeKeeper.db.Notes;

public class ActivityConstants {

    public static Notes selectedNoteInStore = null;
    public interface NOTIFICATION_ID{
        int FOREGROUND_SERVICE = 101;
    }
    /**
     * Holds "draft" until a call broadcast supplies a number, then keeps the most recent number
     * seen.
     */
    public static String phoneNumber = "draft";
    public static boolean dbUpdated = false;
    public static String START_FLOATING_WINDOW_OR_OPEN = "com.gartevo.singleFloatingWindow.action.startBadge";
    public static String START_FLOATING_WINDOW_OR_SHOW_MULTIPAD = "com.gartevo.singleFloatingWindow.action.multipadOpen";
    public static String START_FLOATING_WINDOW_OR_ANIMATE_ONCE = "com.gartevo.singleFloatingWindow.action.animateonce";
    public static String CLOSE_FLOATING_WINDOW = "com.gartevo.singleFloatingWindow.action.closefloating";


}
