package com.gartevo.callerknote;

import android.app.Application;

import java.io.FileNotFoundException;
import java.io.PrintStream;

/**
 * Application subclass whose onCreate sets an uncaught-exception handler: it writes the trace into
 * the private file "stack.trace" (which MyStore offers to mail), then hands on to the earlier one.
 */
public class MyApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        final Thread.UncaughtExceptionHandler earlier = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    PrintStream out = new PrintStream(openFileOutput("stack.trace", MODE_PRIVATE));
                    e.printStackTrace(out);
                    out.close();
                } catch (FileNotFoundException ignored) {
                }
                if (earlier != null) earlier.uncaughtException(thread, e);
            }
        });
    }
}
