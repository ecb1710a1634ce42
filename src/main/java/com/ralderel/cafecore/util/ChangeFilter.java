/*
 * Suppresses repeats of one string inside a time window. The last accepted value and its time are
 * kept under the object lock.
 */
package com.ralderel.cafecore.util;

public class ChangeFilter
{
    private final long windowMillis;
    private String last = null;
    private long lastTime = 0;

    private ChangeFilter(long windowMillis)
    {
        this.windowMillis = windowMillis;
    }

    public static ChangeFilter create(long windowMillis)
    {
        return new ChangeFilter(windowMillis);
    }

    // The same value again is a change only once the window has passed since it was last one.
    public synchronized boolean isChanged(String value)
    {
        long now = System.currentTimeMillis();
        // Example with a 200 ms window: a at 0 passes, a at 100 is dropped, b at 120 passes and a
        // at 130 passes. A null value throws here.
        if (value.equals(last) && now - lastTime < windowMillis)
            return false;
        last = value;
        lastTime = now;
        return true;
    }
}
