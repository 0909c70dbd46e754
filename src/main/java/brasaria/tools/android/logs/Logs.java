/*
 * Forwards info-level messages to android.util.Log under the caller's tag.
 */
package brasaria.tools.android.logs;

import android.util.Log;

public class Logs {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
