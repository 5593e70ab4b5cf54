package com.gartevo.callerknote.Common;

/**
 * Contains all the common extras used across the entire project.
 *
 */
public class ProjectBundleExtras {

    /**
     * Intent extra key for passing the incoming caller's phone number.
     */
    public static final String INCOMING_PHONE_NUMBER = "phoneNumber";
}
