/*
 * Process-wide wrapper around the system clipboard. One lazily built instance reads the primary
 * clip as text and registers listeners. Each listener's single onChanged method is fed by the
 * platform's clip-change callback.
 */
package com.ralderel.cafedroid.clipboard;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardMonitor
{
    public interface Listener extends ClipboardManager.OnPrimaryClipChangedListener
    {
        void onChanged();

        @Override
        default void onPrimaryClipChanged()
        {
            onChanged();
        }
    }

    private static ClipboardMonitor instance = null;

    private final Context context;
    private final ClipboardManager clipboardManager;

    private ClipboardMonitor(Context context)
    {
        this.context = context;
        clipboardManager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    public static synchronized ClipboardMonitor getInstance(Context context)
    {
        if (instance == null)
            instance = new ClipboardMonitor(context.getApplicationContext());
        return instance;
    }

    public CharSequence getText()
    {
        ClipData clip = clipboardManager.getPrimaryClip();
        // An absent or empty clip yields an empty string instead of null, and only the first item
        // is ever read.
        if (clip == null || clip.getItemCount() == 0)
            return "";
        // coerceToText turns non-text items, such as a URI or an intent, into text, so callers
        // always get a character sequence.
        return clip.getItemAt(0).coerceToText(context);
    }

    public void addListener(Listener listener)
    {
        clipboardManager.addPrimaryClipChangedListener(listener);
    }

    public void removeListener(Listener listener)
    {
        clipboardManager.removePrimaryClipChangedListener(listener);
    }
}
