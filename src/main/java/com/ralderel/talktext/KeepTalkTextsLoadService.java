/*
 * Keeps the app alive as a foreground service and turns clipboard changes into play broadcasts.
 * start binds the service and, once connected, stores the instance and posts an ongoing
 * notification. The clipboard and broadcast methods act on that stored instance and skip their
 * work while it is null. A shared timer ticks each minute and counts down idle minutes, pausing
 * while the keep-active lock is owned or the player is playing, and drops foreground status when
 * the count runs out.
 */
package com.ralderel.talktext;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.redninjastudio.talktexts.R;
import com.ralderel.cafecore.debug.DebugMode;
import com.ralderel.cafecore.logging.Logger;
import com.ralderel.cafecore.util.ChangeFilter;
import com.ralderel.cafecore.util.OwnerLock;
import com.ralderel.cafedroid.clipboard.ClipboardMonitor;
import com.ralderel.cafedroid.service.BoundService;
import com.ralderel.cafedroid.service.ServiceConnector;
import com.ralderel.talktext.player.PlayerState;
import com.ralderel.talktext.ui.PlayerActivity;

import java.util.Timer;
import java.util.TimerTask;

public class KeepTalkTextsLoadService extends BoundService
{
    private static final Logger log = Logger.getLogger(KeepTalkTextsLoadService.class);
    private static final String tag = KeepTalkTextsLoadService.class.getSimpleName();
    private static final boolean debugEnabled = DebugMode.isEnabled();

    private static final PlayerState playerState = App.playerState;
    
    /**
     * Static and daemon, so every instance shares one timer thread and that thread does not keep
     * the process alive; onCreate swaps in each new instance's task.
     */
    static final Timer countdownTimer = new Timer(tag, true);

    private static volatile ServiceConnector serviceConnector = null;
    private static volatile KeepTalkTextsLoadService instance = null;
    
    private volatile TimerTask countdownTask = null;
    private static volatile NotificationManager notificationManager = null;
    private volatile ClipboardMonitor clipboardMonitor = null;
    
    /**
     * Holds the owner acquired by start; while the lock reports owned, the countdown task skips
     * every tick.
     */
    private static volatile OwnerLock.Owner keepActiveHandle = null;
    private static final OwnerLock keepActiveLock = new OwnerLock();
    /**
     * Counts minutes, one per idle tick: zero triggers stopForeground, and -1 then marks the stop
     * as done.
     */
    private static volatile int countdown = Integer.MAX_VALUE; // initially infinity
    
    private final ChangeFilter changeFilter = ChangeFilter.create(5000);
    private final ClipboardMonitor.Listener clipboardListener = new ClipboardMonitor.Listener()
    {
        @Override
        public void onChanged()
        {
            // Goes through the stored instance, whose monitor is the one startClipboardWatch
            // registers this listener on.
            String clipboardString = instance.getClipboardMonitor().getText().toString();
            if (changeFilter.isChanged(clipboardString))
            {
                broadcastText(clipboardString);
                
                if (debugEnabled)
                    System.out.println("clipboard.changed.to:" + clipboardString);
            }
        }
    };
    /**
     * Keeps the listener from being added or removed twice.
     */
    private volatile boolean clipboardWatching = false;
    
    public static void start(final Activity activity)
    {
        final Context appContext = activity.getApplicationContext();
        // Setup completes asynchronously: instance and notificationManager stay null until
        // onConnected runs, so calls right after start may find no instance.
        serviceConnector = new ServiceConnector(appContext, KeepTalkTextsLoadService.class)
        {
            @Override
            public void onConnected(BoundService myService)
            {
                notificationManager = (NotificationManager)appContext.getSystemService(Context.NOTIFICATION_SERVICE);
                instance = (KeepTalkTextsLoadService) myService;
                // The countdown task later reverses this with stopForeground(true), which also
                // removes the notification.
                instance.startForeground(1234567, instance.createNotification());
            }
        };
        serviceConnector.connect();
        
        // Begins with an effectively unbounded countdown and an owned lock, so foreground lasts
        // until resetKeepActive sets a finite value.
        keepActiveHandle = startKeepActive(Integer.MAX_VALUE);
    }
    
    public static OwnerLock.Owner resetKeepActive()
    {
        // Integer division gives whole minutes, e.g. 90 seconds gives 1 and 59 gives 0, in which
        // case the next idle tick stops foreground.
        return startKeepActive(App.settings.getKeepActiveSeconds() / 60);
    }
    
    private static OwnerLock.Owner startKeepActive(int minutes)
    {
        countdown = minutes;
        
        Log.d(tag, "keepActive countdown=" + minutes);
        
        // Each call acquires the lock anew and hands that owner to the caller.
        return keepActiveLock.acquire();
    }
    
    private static void broadcastText(String text)
    {
        // Read before the null check; it is lowered by one only when a broadcast is actually sent.
        int readsLeft = App.settings.getReadsLeft();
        if (instance != null)
        {
            Intent intent = new Intent("talktexts.action.PLAY");
            // setPackage delivers the intent only to receivers in this app; the extras carry the
            // text, an AutoClipboard subject and ReadReceiver's signature.
            intent.setPackage(instance.getPackageName());
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, "AutoClipboard");
            intent.putExtra(Intent.EXTRA_TEXT, text);
            intent.putExtra("SIGN", ReadReceiver.signature);
            PlayerActivity.autoClipboard = true;

            instance.sendBroadcast(intent);
            App.settings.setReadsLeft(readsLeft-1);
        }
    }
    
    public static void startClipboardWatch()
    {
        if (instance != null && !instance.clipboardWatching)
        {
            instance.getClipboardMonitor().addListener(instance.clipboardListener);
            instance.clipboardWatching = true;
        }
    }
    
    public static void stopClipboardWatch()
    {
        if (instance != null && instance.clipboardWatching)
        {
            instance.getClipboardMonitor().removeListener(instance.clipboardListener);
            instance.clipboardWatching = false;
        }
    }
    
    private static TimerTask createCountdownTask()
    {
        return new TimerTask()
        {
            @Override
            public void run()
            {
                Log.d(tag, "countDownTask.run countdown=" + countdown);

                // Activity pauses the count rather than resetting it; the remaining minutes resume
                // once both checks are idle.
                if (keepActiveLock.isOwned() || playerState.isPlaying())
                {
                    Log.d(tag, "countDownTask.run owned=" + keepActiveLock.isOwned());
                    return;
                }
                
                if (countdown > 0)
                {
                    --countdown;
                    Log.d(tag, "countDownTask.run countdown--");
                }
                else if (countdown == 0)
                {
                    Log.d(tag, "countDownTask.run stopForeground");
                    // With countdown at 2 this runs on the third idle tick: 2 to 1, 1 to 0, then
                    // stop.
                    instance.stopForeground(true);
                    --countdown; // avoid to enter again here.
                }
            }
        };
    }
    
    private ClipboardMonitor getClipboardMonitor()
    {
        // Created lazily from the application context and reused afterwards.
        if (clipboardMonitor == null)
            clipboardMonitor = ClipboardMonitor.getInstance(getApplicationContext());
        return clipboardMonitor;
    }
    
    public Notification createNotification() 
    {
        Notification.Builder builder = new Notification.Builder(this);
        // The same string serves as both ticker and title.
        String ticker = getString(R.string.app_name) + " - " + getString(R.string.notify_keep_ticker);
        
        builder.setSmallIcon(R.drawable.ic_notification)
                .setTicker(ticker)
                .setContentTitle(ticker)
                .setContentText(getString(R.string.notify_keep_text))
                .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, PlayerActivity.class), 0))
                .setAutoCancel(false);
        
        return builder.build();
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        // Cancels this instance's task; the timer is shared.
        countdownTask.cancel();
        super.finalize();
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        
        // setup the timer task, cancelling the one of the previous instance
        if (instance != null)
        {
            instance.countdownTask.cancel();
            // purge drops the cancelled task from the shared timer's queue before the new one is
            // added.
            countdownTimer.purge();
        }
        // First tick after one minute, then every minute. The task is stored so a later onCreate
        // or finalize can cancel it.
        countdownTimer.schedule(countdownTask = createCountdownTask(), 60000, 60000);
    }
        
}
