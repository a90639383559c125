/*
 * Stores one Context in a static field that every Engine shares and that VoiceEngine reads to
 * reach the AudioManager; unRegister clears it.
 */
package com.garvitor.mediaengine;

import android.content.Context;

/**
 * Keeps the context that the media engine works in, from register until unRegister.
 */
public class Engine {

    static Context context;

    public void register(Context ctx) {
        context = ctx;
    }

    public void unRegister() {
        context = null;
    }
}
