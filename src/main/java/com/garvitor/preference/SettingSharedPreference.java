/*
 * Keeps a single, lazily created object that reads and writes string and boolean values in the
 * private shared preferences file named beechat_setting. Whichever method runs first opens the
 * file with the Context passed to that call, and every later call reuses that handle. Each save
 * commits synchronously.
 */
package com.garvitor.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingSharedPreference {
    private static SettingSharedPreference instance;
    private SharedPreferences sp;
    private SettingSharedPreference(){}

    public static SettingSharedPreference getSharedPreferenceUtils(){
        if(instance == null){
            instance = new SettingSharedPreference();
        }
        return instance;
    }

    public void saveDate(Context context,String key, String value){
        if (sp == null) {
            sp = context.getSharedPreferences("beechat_setting", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key,value);
        // commit writes before returning, and it replaces any value of another type already stored
        // under the same key.
        edit.commit();
    }
    public void saveDate(Context context, String key, boolean value){
        if (sp == null) {
            sp = context.getSharedPreferences("beechat_setting", Context.MODE_PRIVATE);
        }
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key,value);
        edit.commit();
    }
    public String getDate(Context context,String key,String defValue){
        if (sp == null) {
            sp = context.getSharedPreferences("beechat_setting", Context.MODE_PRIVATE);
        }
        // Returns defValue when the key is absent; per SharedPreferences, a key holding a boolean
        // makes getString throw ClassCastException.
        return sp.getString(key, defValue);
    }
    public boolean getDate(Context context,String key , boolean defValue){
        if (sp == null) {
            sp = context.getSharedPreferences("beechat_setting", Context.MODE_PRIVATE);
        }
        return sp.getBoolean(key, defValue);
    }
}
