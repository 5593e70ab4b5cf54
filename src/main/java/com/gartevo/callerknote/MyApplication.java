package com.gartevo.callerknote;

import android.app.Application;

/**
 * Application subclass whose onCreate only runs the platform default.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
