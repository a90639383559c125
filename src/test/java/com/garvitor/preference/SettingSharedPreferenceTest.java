/*
 * Checks that SettingSharedPreference saves and reads back both strings and booleans, and that a
 * key never saved returns the default it is given.
 */
package com.garvitor.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingSharedPreferenceTest {

    @Test
    public void savesAndReadsStringsAndBooleans() {
        Context context = RuntimeEnvironment.getApplication();
        SettingSharedPreference settings = SettingSharedPreference.getSharedPreferenceUtils();
        settings.saveDate(context, "server", "sip.example.org");
        settings.saveDate(context, "ice", true);
        // getDate is chosen by the type of the default: a String default reads a string and a
        // boolean default reads a boolean.
        assertEquals("sip.example.org", settings.getDate(context, "server", ""));
        assertTrue(settings.getDate(context, "ice", false));
        // user was never saved, so the given default comes back.
        assertEquals("none", settings.getDate(context, "user", "none"));
        // The same holds for a boolean key that was never written: the default false comes back.
        assertFalse(settings.getDate(context, "video", false));
    }
}
