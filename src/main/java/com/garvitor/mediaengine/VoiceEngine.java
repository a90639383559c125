/*
 * Keeps two flags, and every start or stop recomputes the audio mode from both. Stopping one
 * direction therefore leaves communication mode on while the other still runs.
 */
package com.garvitor.mediaengine;

import android.content.Context;
import android.media.AudioManager;

/**
 * Voice engine. Its codecs and media transport are a native engine that can't be had here: this
 * part keeps whether voice is sent and received, and holds the AudioManager in communication mode
 * while either runs.
 */
public class VoiceEngine {

    private boolean sending = false;
    private boolean receiving = false;

    public void StartSending() {
        sending = true;
        UpdateAudioMode();
    }

    public void StopSending() {
        sending = false;
        UpdateAudioMode();
    }

    public void StartReceiving() {
        receiving = true;
        UpdateAudioMode();
    }

    public void StopReceiving() {
        receiving = false;
        UpdateAudioMode();
    }

    private void UpdateAudioMode() {
        // Without a registered Engine context the flags still change but the mode is left as it
        // is; the next start or stop after register applies them.
        if (Engine.context == null) {
            return;
        }
        AudioManager am = (AudioManager) Engine.context.getSystemService(Context.AUDIO_SERVICE);
        // For example, sending on and receiving off gives MODE_IN_COMMUNICATION, and both off
        // restores MODE_NORMAL.
        am.setMode(sending || receiving ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
    }
}
