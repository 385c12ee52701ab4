/*
 * Four integer settings, two per platform, cached as JSON under "remote_config" in the "MyPref"
 * preferences. save stores the whole object, getInstance reads it back or returns null if nothing
 * is stored, and reset removes it. Setters change only the in-memory copy until save is called
 * again.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;

import java.io.Serializable;


public class StudentRemoteConfig implements Serializable {
    /**
     * Every value defaults to 0. Because a no-argument constructor exists, Gson runs these
     * initializers, so a field missing from the stored JSON reads as 0.
     */
    int blockAndroid = 0;
    int blockedIos = 0;
    int androidLatest = 0;
    int iosLatest = 0;

    /**
     * The arguments follow the field order: Android block value, iOS block value, latest Android
     * value, latest iOS value.
     */
    public StudentRemoteConfig(int blockAndroid, int blockedIos, int androidLatest, int iosLatest) {
        this.blockAndroid = blockAndroid;
        this.blockedIos = blockedIos;
        this.androidLatest = androidLatest;
        this.iosLatest = iosLatest;
    }

    public StudentRemoteConfig() {
    }

    public static StudentRemoteConfig getInstance(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String jsonString = preferences.getString("remote_config", null);
        // This returns null when no config has been saved yet, so callers must check for null
        // before reading values.
        return new Gson().fromJson(jsonString, StudentRemoteConfig.class);
    }

    public static void reset(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Putting null removes the key, and commit applies the change synchronously.
        preferences.edit().putString("remote_config", null).commit();
    }

    public int getAndroidLatest() {
        return androidLatest;
    }

    public int getBlockAndroid() {
        return blockAndroid;
    }

    public int getBlockedIos() {
        return blockedIos;
    }

    public int getIosLatest() {
        return iosLatest;
    }

    public void save(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String jsonString = new Gson().toJson(this);
        // The whole object is serialized, so saving after a single setter call rewrites all four
        // values.
        preferences.edit().putString("remote_config", jsonString).commit();
    }

    public void setAndroidLatest(int androidLatest) {
        this.androidLatest = androidLatest;
    }

    public void setBlockAndroid(int blockAndroid) {
        this.blockAndroid = blockAndroid;
    }

    public void setBlockedIos(int blockedIos) {
        this.blockedIos = blockedIos;
    }

    public void setIosLatest(int iosLatest) {
        this.iosLatest = iosLatest;
    }
}
