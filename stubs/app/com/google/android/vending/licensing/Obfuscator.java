package com.google.android.vending.licensing;

/* Stand-in for the Play licence library's Obfuscator (that library is not served by Maven Central). */
public interface Obfuscator {
}
