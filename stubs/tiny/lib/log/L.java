/*
 * Stand-in for the outside logging library tiny.lib.log, which no registry serves: only the
 * call the game makes, handed on to android.util.Log.
 */
package tiny.lib.log;

import android.util.Log;

public class L {

	private static final String TAG = "Sultan";

	public static void d(String message) {
		Log.d(TAG, message);
	}
}
