/*
 * Player screen that speaks text arriving in the launch intent or later intents, and hosts a
 * toggle for reading copied text. Text waits in pendingText until the speech engine reports a
 * successful init. readPending runs from both the intent path and the init path, so whichever
 * arrives last starts the speech. Between onResume and onPause the screen holds the owner returned
 * by KeepTalkTextsLoadService.resetKeepActive.
 */
package com.ralderel.talktext.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.Switch;

import com.redninjastudio.talktexts.R;
import com.ralderel.cafecore.util.OwnerLock;
import com.ralderel.talktext.App;
import com.ralderel.talktext.KeepTalkTextsLoadService;

public class PlayerActivity extends Activity implements TextToSpeech.OnInitListener
{
    public static volatile boolean autoClipboard = false;

    private TextToSpeech textToSpeech;
    private boolean ready = false;
    private String pendingText = null;
    private OwnerLock.Owner keepActiveOwner = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Switch clipboardToggle = new Switch(this);
        clipboardToggle.setText(R.string.read_copied_text);
        clipboardToggle.setOnCheckedChangeListener((view, on) -> {
            if (on)
                KeepTalkTextsLoadService.startClipboardWatch();
            else
                KeepTalkTextsLoadService.stopClipboardWatch();
        });
        setContentView(clipboardToggle);

        // Engine setup is asynchronous and onInit arrives later on this object, which is why ready
        // starts false.
        textToSpeech = new TextToSpeech(this, this);
        textToSpeech.setOnUtteranceProgressListener(App.playerState);

        KeepTalkTextsLoadService.start(this);
        // The launch intent takes the same path as later intents, so its text is held until the
        // engine is ready.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // A newer intent overwrites text that is still waiting, so only the latest survives until
        // init; an intent without text sets null, and nothing is spoken.
        pendingText = intent.getStringExtra(Intent.EXTRA_TEXT);
        readPending();
    }

    @Override
    public void onInit(int status)
    {
        // Any status other than success leaves ready false, so pending text is never spoken.
        ready = status == TextToSpeech.SUCCESS;
        readPending();
    }

    private void readPending()
    {
        if (ready && pendingText != null)
        {
            // QUEUE_ADD appends behind any speech already playing, and the text doubles as the
            // utterance id passed to PlayerState.
            textToSpeech.speak(pendingText, TextToSpeech.QUEUE_ADD, null, pendingText);
            pendingText = null;
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        keepActiveOwner = KeepTalkTextsLoadService.resetKeepActive();
    }

    @Override
    protected void onPause()
    {
        keepActiveOwner.release();
        super.onPause();
    }
}
