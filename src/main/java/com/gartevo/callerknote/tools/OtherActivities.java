/*
 * Gathers the package names of the running app processes the ActivityManager reports. A HashSet
 * merges packages that several processes share, so each name appears once, in no fixed order.
 */
package com.gartevo.callerknote.tools;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class OtherActivities {

	/**
	 * Package names of every running process, each named once.
	 */
	public static String[] getActivePackages(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		Set<String> activePackages = new HashSet<String>();
		for (ActivityManager.RunningAppProcessInfo processInfo : activityManager.getRunningAppProcesses()) {
			// One process can host several packages, so its whole pkgList is added.
			activePackages.addAll(Arrays.asList(processInfo.pkgList));
		}
		return activePackages.toArray(new String[activePackages.size()]);
	}
}
