package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/*
 * Stand-in for the Play licence library's LicenseChecker (that library is not served by Maven Central).
 * It always refuses: each check answers dontAllow(NOT_LICENSED) later on the main thread.
 */
public class LicenseChecker {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public LicenseChecker(Context context, Policy policy, String encodedPublicKey) {
	}

	public synchronized void checkAccess(final LicenseCheckerCallback callback) {
		mHandler.post(new Runnable() {
			public void run() {
				callback.dontAllow(Policy.NOT_LICENSED);
			}
		});
	}

	public synchronized void onDestroy() {
		mHandler.removeCallbacksAndMessages(null);
	}
}
