/*
 * Sends an exception to Crashlytics, then writes its message to the Android error log under the
 * given tag.
 */
package org.welnetor.companion.logging;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

public class Logger {

	public static final String FILE_EXCEPTION_TAG = "FILE_NOT_FOUND";
	public static final String IO_EXCEPTION_TAG = "IO";
	public static final String JSON_EXCEPTION_TAG = "JSON";

	public static void logException(String tag, final Exception e) {
		String exceptionTag = tag;
		// A null tag becomes UNKNOWN and a null message becomes a fixed text, so Log.e gets both;
		// e itself must not be null.
		if (exceptionTag == null) {
			exceptionTag = "UNKNOWN";
		}

		Crashlytics.logException(e);

		String exceptionMessage = e.getMessage();
		if (exceptionMessage == null) {
			exceptionMessage = "Could not get exception message";
		}

		Log.e(exceptionTag, exceptionMessage);
	}
}
