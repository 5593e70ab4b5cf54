package com.gartevo.callerknote;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Licence agreement shown over the activity until the user accepts it. Acceptance is kept in
 * shared preferences; declining closes the activity.
 */
public class AppEula {

	private static final String SHARED_PREFNAME = "eula";
	private static final String SHAREDPREF_EULA_ACCEPTED = "sp_eulaAccepted";

	private Activity activity;

	public AppEula(Activity activity) {
		this.activity = activity;
	}

	private SharedPreferences getPreferences() {
		return activity.getSharedPreferences(SHARED_PREFNAME, Context.MODE_PRIVATE);
	}

	public boolean isEulaAccepted() {
		return getPreferences().getBoolean(SHAREDPREF_EULA_ACCEPTED, false);
	}

	/**
	 * Does nothing once accepted. The dialog cannot be cancelled: only its two buttons close it.
	 */
	public void show() {
		if (isEulaAccepted()) {
			return;
		}
		new AlertDialog.Builder(activity)
				.setTitle(R.string.eula_title)
				.setMessage(R.string.eula_text)
				.setCancelable(false)
				.setPositiveButton(R.string.eula_accept, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getPreferences().edit().putBoolean(SHAREDPREF_EULA_ACCEPTED, true).apply();
						dialog.dismiss();
					}
				})
				.setNegativeButton(R.string.eula_decline, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						activity.finish();
					}
				})
				.show();
	}
}
