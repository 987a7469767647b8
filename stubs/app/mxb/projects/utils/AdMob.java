package mxb.projects.utils;

import android.app.Activity;
import android.widget.RelativeLayout;

/*
 * Stand-in for the app's ad banner wrapper (the ad service is not rebuilt): no ad is ever placed,
 * so adInit returns false and the callers hide their ad_layout.
 */
public class AdMob {

	public AdMob(Activity activity, String adUnitId, String testDevice, String code) {
	}

	public boolean adInit(Activity activity, RelativeLayout layout) {
		return false;
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
