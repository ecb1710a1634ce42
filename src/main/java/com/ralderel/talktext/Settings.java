/*
 * Typed access to the private settings preferences file. When nothing is stored, keepActiveSeconds
 * defaults to 300 and readsLeft to 100.
 */
package com.ralderel.talktext;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings
{
    private final SharedPreferences preferences;

    Settings(Context context)
    {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public int getKeepActiveSeconds()
    {
        return preferences.getInt("keepActiveSeconds", 300);
    }

    public int getReadsLeft()
    {
        return preferences.getInt("readsLeft", 100);
    }

    public void setReadsLeft(int readsLeft)
    {
        // apply writes to disk asynchronously, while later reads see the new value at once.
        preferences.edit().putInt("readsLeft", readsLeft).apply();
    }
}
