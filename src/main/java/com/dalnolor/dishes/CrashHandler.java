/*
 * Installs a process-wide handler for uncaught exceptions that logs the throwable under
 * Constants.APP_TAG and then passes it to whichever handler was the default before.
 */
package com.dalnolor.dishes;

import android.content.Context;
import android.util.Log;

/**
 * The app's handler of uncaught exceptions: it logs the trace, then hands the crash on to the
 * handler that was the default before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final CrashHandler instance = new CrashHandler();
	private Thread.UncaughtExceptionHandler defaultHandler;

	public static CrashHandler getInstance() {
		return instance;
	}

	public void init(Context context) {
		// Guards against a second init: without it defaultHandler would become this object, and a
		// crash would call back into itself without end.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(Constants.APP_TAG, "uncaught exception in " + thread.getName(), ex);
		// With no earlier handler, the crash is only logged.
		if (defaultHandler != null)
			defaultHandler.uncaughtException(thread, ex);
	}
}
