/*
 * Robolectric tests that drive the app through its real service, activity and receivers. Setup
 * builds the service, routes binds to its binder, launches the player and completes speech init.
 * Each test then checks one behaviour through shadows of the notification, clipboard, broadcasts,
 * timer task or device-policy manager.
 */
package com.ralderel.talktext;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.app.admin.DevicePolicyManager;
import android.content.*;
import android.view.ViewGroup;
import android.widget.Switch;

import com.ralderel.cafecore.util.ChangeFilter;
import com.ralderel.cafedroid.os.PolicyAdmin;
import com.ralderel.talktext.ui.PlayerActivity;
import com.redninjastudio.talktexts.R;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class AppTest
{
    private final Application app = RuntimeEnvironment.getApplication();
    private KeepTalkTextsLoadService service;
    private ActivityController<PlayerActivity> player;
    private ShadowTextToSpeech speech;

    // Starts the app from the launcher activity that the manifest names.
    @Before
    public void start()
    {
        service = Robolectric.buildService(KeepTalkTextsLoadService.class).create().get();
        // Binds to the service component now return this service's own binder, so any bind to that
        // component reaches the instance built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, KeepTalkTextsLoadService.class), service.onBind(null));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(PlayerActivity.class.getName(), launch.getComponent().getClassName());
        player = Robolectric.buildActivity(PlayerActivity.class, launch).setup();
        speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Status 0 is TextToSpeech.SUCCESS, so the player becomes ready and speaks text at once
        // instead of holding it.
        speech.getOnInitListener().onInit(0);
    }

    @Test
    public void startPutsServiceInForeground()
    {
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(1234567, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(app.getString(R.string.app_name) + " - " + app.getString(R.string.notify_keep_ticker), notification.tickerText);
        assertEquals(app.getString(R.string.notify_keep_text), notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.ic_notification, notification.getSmallIcon().getResId());
        assertEquals(PlayerActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    /**
     * Runs the action and idles the main looper so that posted broadcast and clipboard callbacks
     * run. Any activity start is then handed to the player as a new intent, as the system would do
     * for a running activity. The result says whether an activity was started.
     */
    private boolean read(Runnable send)
    {
        send.run();
        ShadowLooper.idleMainLooper();
        Intent read = shadowOf(app).getNextStartedActivity();
        if (read != null)
            player.newIntent(read);
        return read != null;
    }

    private boolean copy(String text)
    {
        return read(() -> app.getSystemService(ClipboardManager.class).setPrimaryClip(ClipData.newPlainText("", text)));
    }

    @Test
    public void readsCopiedTextWhileToggleIsOn()
    {
        Switch toggle = (Switch) ((ViewGroup) player.get().findViewById(android.R.id.content)).getChildAt(0);
        int readsLeft = App.settings.getReadsLeft();
        toggle.setChecked(true);
        // Each copy differs from the one before, so both start the player; copying second again
        // right away is expected to start nothing.
        assertTrue(copy("first") && copy("second"));
        assertFalse(copy("second"));
        assertEquals(Arrays.asList("first", "second"), speech.getSpokenTextList());
        // The test expects one read deducted per spoken text, so two reads lower the stored count
        // by two.
        assertEquals(readsLeft - 2, App.settings.getReadsLeft());
        toggle.setChecked(false);
        // With the toggle off, even new text must start nothing.
        assertFalse(copy("third"));
    }

    @Test
    public void changeFilterPassesTheSameTextAgainOnlyAfterTheWindow() throws Exception
    {
        ChangeFilter filter = ChangeFilter.create(200);
        assertTrue(filter.isChanged("a"));
        assertFalse(filter.isChanged("a"));
        // b replaces the remembered value, so a counts as changed again without any wait.
        assertTrue(filter.isChanged("b") && filter.isChanged("a"));
        Thread.sleep(250);
        // 250 ms exceeds the 200 ms window, so a passes once more and is then suppressed again.
        assertTrue(filter.isChanged("a"));
        assertFalse(filter.isChanged("a"));
    }

    @Test
    public void readsPlayBroadcastOnlyWithItsSignature()
    {
        Intent play = new Intent("talktexts.action.PLAY").setType("text/plain").putExtra(Intent.EXTRA_TEXT, "text");
        // putExtra overwrites SIGN on the same intent, so the second send differs from the first
        // only in its signature.
        assertFalse(read(() -> app.sendBroadcast(play.putExtra("SIGN", "other"))));
        assertTrue(read(() -> app.sendBroadcast(play.putExtra("SIGN", ReadReceiver.signature))));
    }

    @Test
    public void leavesForegroundOnceAfterIdleCountdown() throws Exception
    {
        // Reflection fetches the private countdown task, so its ticks can be run directly instead
        // of waiting on a timer.
        Field task = KeepTalkTextsLoadService.class.getDeclaredField("countdownTask");
        task.setAccessible(true);
        TimerTask countdownTask = (TimerTask) task.get(service);
        countdownTask.run(); // resumed: no count
        player.pause();
        App.playerState.onStart("");
        countdownTask.run(); // reading: no count
        App.playerState.onDone("");
        // After the pause and the finished utterance, five idle ticks keep the foreground state
        // and the sixth ends it.
        for (int run = 1; run <= 5; run++)
            countdownTask.run();
        assertFalse(shadowOf(service).isForegroundStopped());
        countdownTask.run();
        assertTrue(shadowOf(service).isForegroundStopped());
        // Returning to the foreground by hand and then ticking again shows that the stop happens
        // once, not on every later tick.
        service.startForeground(1234567, service.createNotification());
        countdownTask.run();
        assertFalse(shadowOf(service).isForegroundStopped());
    }

    @Test
    public void serviceStartsAgainAfterAnEarlierOneIsCollected() throws Throwable
    {
        // finalize is called directly to mimic collection of the old instance, and creating
        // another service afterwards must not throw.
        service.finalize();
        Robolectric.buildService(KeepTalkTextsLoadService.class).create();
    }

    @Test
    public void policyAdminActivatesLocksAndRemoves()
    {
        PolicyAdmin admin = new PolicyAdmin(player.get());
        admin.requestActivation("");
        ShadowActivity.IntentForResult request = shadowOf(player.get()).getNextStartedActivityForResult();
        ComponentName receiver = new ComponentName(app, PolicyAdmin.Receiver.class);
        assertEquals(60094, request.requestCode);
        assertEquals(receiver, request.intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertFalse(admin.isAdminActive());
        shadowOf(app.getSystemService(DevicePolicyManager.class)).setActiveAdmin(receiver);
        // Once the device-policy shadow reports the receiver as active, locking and removal both
        // succeed, and removal leaves it inactive.
        assertTrue(admin.isAdminActive() && admin.lockScreen() && admin.removeAdmin());
        assertFalse(admin.isAdminActive());
    }
}
