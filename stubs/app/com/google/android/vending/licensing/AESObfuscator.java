package com.google.android.vending.licensing;

/* Stand-in for the Play licence library's AESObfuscator (that library is not served by Maven Central). */
public class AESObfuscator implements Obfuscator {

	public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
	}
}
