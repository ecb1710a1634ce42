/*
 * Reports debug mode from a JVM system property, read afresh on every call.
 */
package com.ralderel.cafecore.debug;

public class DebugMode
{
    // On when the JVM runs with -Dcafecore.debug=true.
    public static boolean isEnabled()
    {
        return Boolean.getBoolean("cafecore.debug");
    }
}
