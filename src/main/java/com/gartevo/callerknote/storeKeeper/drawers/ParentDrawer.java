/*
 * Activity that, on creation, only inflates the activity_drawer_main layout as its content and
 * adds no behavior of its own.
 */
package com.gartevo.callerknote.storeKeeper.drawers;

import android.app.Activity;
import android.os.Bundle;

import com.gartevo.callerknote.R;

public class ParentDrawer extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer_main);

	}
}
