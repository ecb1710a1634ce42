/*
 * Tracks one current owner. Acquire always replaces it, and release clears it only while the
 * releaser is still current, so a late release by an older owner leaves a newer one in place.
 */
package com.ralderel.cafecore.util;

public class OwnerLock
{
    private volatile Owner owner = null;

    public synchronized Owner acquire()
    {
        return owner = new Owner();
    }

    public boolean isOwned()
    {
        return owner != null;
    }

    public class Owner
    {
        public void release()
        {
            synchronized (OwnerLock.this)
            {
                if (owner == this)
                    owner = null;
            }
        }
    }
}
