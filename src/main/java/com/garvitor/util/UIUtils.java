/*
 * Builds ringing feedback: media players for the default ringtone and notification sound, and a
 * patterned vibration. Callers own what is returned. The players come back prepared but not
 * started, so callers must start and release them, and they must cancel the vibrator.
 */
package com.garvitor.util;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.provider.Settings;

public class UIUtils {

    /**
     * The pattern starts at once, vibrates for 1000 ms and then pauses for 1000 ms.
     */
    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    /**
     * The system's default ringtone, looping; null when the device has none.
     */
    public static MediaPlayer phoneSound(Context context) {
        MediaPlayer player = MediaPlayer.create(context, Settings.System.DEFAULT_RINGTONE_URI);
        if (player != null) {
            player.setLooping(true);
        }
        return player;
    }

    /**
     * The system's default notification sound, played while waiting; null when there is none.
     */
    public static MediaPlayer phoneWaitSound(Context context) {
        // This one is not looped, unlike phoneSound, so each start plays it once.
        return MediaPlayer.create(context, Settings.System.DEFAULT_NOTIFICATION_URI);
    }

    /**
     * Starts the vibrator, over and over when repeat is set, and returns it so that it can be
     * cancelled.
     */
    public static Vibrator Vibrate(Context context, boolean repeat) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the pattern once; 0 repeats it from its first element until
        // cancel is called.
        vibrator.vibrate(VIBRATE_PATTERN, repeat ? 0 : -1);
        return vibrator;
    }
}
