/*
 * Binds to a BoundService subclass and passes the service object to onConnected once the platform
 * reports the connection. Nothing happens until connect is called, and disconnection is ignored.
 */
package com.ralderel.cafedroid.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public abstract class ServiceConnector implements ServiceConnection
{
    private final Context context;
    private final Intent intent;

    public ServiceConnector(Context context, Class<? extends BoundService> serviceClass)
    {
        this.context = context;
        intent = new Intent(context, serviceClass);
    }

    public abstract void onConnected(BoundService service);

    public void connect()
    {
        context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder)
    {
        // The cast holds only for a LocalBinder, that is, a service running in this process; a
        // remote binder would throw ClassCastException.
        onConnected(((BoundService.LocalBinder) binder).getService());
    }

    @Override
    public void onServiceDisconnected(ComponentName name)
    {
    }
}
