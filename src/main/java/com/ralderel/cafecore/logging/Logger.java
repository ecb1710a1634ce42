/*
 * The factory ignores its class argument and returns a new Logger on every call.
 */
package com.ralderel.cafecore.logging;

public class Logger
{
    public static Logger getLogger(Class<?> type)
    {
        return new Logger();
    }
}
