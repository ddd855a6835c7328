/*
 * Writes error and debug messages to the Android log under one fixed tag.
 */
package ads.media;

import android.util.Log;

public final class DebugLog
	{
	private static final String TAG = "ads.media";

	public static void error(final String message)
		{
		Log.e(TAG, message);
		}

	public static void debug(final String message)
		{
		Log.d(TAG, message);
		}
	}
