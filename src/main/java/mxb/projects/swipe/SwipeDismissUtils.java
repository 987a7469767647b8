package mxb.projects.swipe;

import android.os.Build;

public class SwipeDismissUtils {

	/** The swipe animations need the property animation API (3.1 and later). */
	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}
}
