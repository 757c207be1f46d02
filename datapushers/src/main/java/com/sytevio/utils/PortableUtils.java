/*
 * Wraps System.currentTimeMillis, giving milliseconds since the Unix epoch as a long.
 */
package com.sytevio.utils;

public final class PortableUtils {

    private PortableUtils() {
    }

    public static long getUnixTimeMilliseconds() {
        return System.currentTimeMillis();
    }
}
