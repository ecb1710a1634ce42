/*
 * Creates the shared Settings at startup, so App.settings stays null until onCreate runs. Also
 * registers a ReadReceiver for play broadcasts typed text/plain.
 */
package com.ralderel.talktext;

import android.app.Application;
import android.content.IntentFilter;

import com.ralderel.talktext.player.PlayerState;

public class App extends Application
{
    public static final PlayerState playerState = new PlayerState();
    public static volatile Settings settings = null;

    @Override
    public void onCreate()
    {
        super.onCreate();
        settings = new Settings(this);
        registerReceiver(new ReadReceiver(), IntentFilter.create("talktexts.action.PLAY", "text/plain"));
    }
}
