/*
 * Text-to-speech progress listener that tracks whether an utterance is playing. The volatile flag
 * makes values set by the engine's callbacks visible to other threads.
 */
package com.ralderel.talktext.player;

import android.speech.tts.UtteranceProgressListener;

public class PlayerState extends UtteranceProgressListener
{
    private volatile boolean playing = false;

    public boolean isPlaying()
    {
        return playing;
    }

    @Override
    public void onStart(String utteranceId)
    {
        playing = true;
    }

    @Override
    public void onDone(String utteranceId)
    {
        playing = false;
    }

    @Override
    public void onError(String utteranceId)
    {
        playing = false;
    }
}
