package com.google.android.vending.licensing;

import android.content.Context;

/* Stand-in for the Play licence library's ServerManagedPolicy (that library is not served by Maven Central). */
public class ServerManagedPolicy implements Policy {

	public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
	}
}
