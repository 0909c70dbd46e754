/*
 * Looks up resources by name at run time; an unknown name gives id 0, and GetString then throws
 * Resources.NotFoundException.
 */
package brasaria.android.pay;

import android.content.Context;

public class Brasaria_GetResId {

	// 按名称取资源id，type如 "string"、"layout"
	public static int GetId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type,
				context.getPackageName());
	}

	public static String GetString(Context context, String name) {
		return context.getString(GetId(context, name, "string"));
	}
}
