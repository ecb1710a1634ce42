/*
 * Opens the player with a broadcast's text, but only when the broadcast carries this process's
 * random signature.
 */
package com.ralderel.talktext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralderel.talktext.ui.PlayerActivity;

import java.util.UUID;

public class ReadReceiver extends BroadcastReceiver
{
    // Made at run time, so only this process's broadcasts carry it.
    public static final String signature = UUID.randomUUID().toString();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // A missing extra gives null, which never equals the signature, so unsigned broadcasts are
        // dropped as well.
        if (!signature.equals(intent.getStringExtra("SIGN")))
            return;
        // FLAG_ACTIVITY_NEW_TASK is required because the receiver's context is not an activity.
        context.startActivity(new Intent(context, PlayerActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra(Intent.EXTRA_TEXT, intent.getStringExtra(Intent.EXTRA_TEXT)));
    }
}
