package com.google.android.vending.licensing;

/* Stand-in for the Play licence library's LicenseCheckerCallback (that library is not served by Maven Central). */
public interface LicenseCheckerCallback {

	public void allow(int reason);

	public void dontAllow(int reason);

	public void applicationError(int errorCode);
}
