/*
 * Bound service whose binder gives callers in the same process a direct reference to the service
 * object. Each bind creates a new binder.
 */
package com.ralderel.cafedroid.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BoundService extends Service
{
    public class LocalBinder extends Binder
    {
        public BoundService getService()
        {
            return BoundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return new LocalBinder();
    }
}
