/*
 * The user's own profile, made up of id, display name, country and language, cached as JSON under
 * "student_user_profile" in the "MyPref" preferences. HomeBottomNavActivity treats a null
 * getInstance as "no profile yet" and opens the profile dialog.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;

import java.io.Serializable;


public class StudentUserProfileDto implements Serializable {
    public String userId;
    public String displayName;
    public String country;
    public String language;

    public StudentUserProfileDto(String userId, String displayName, String country, String language) {
        this.userId = userId;
        this.displayName = displayName;
        this.country = country;
        this.language = language;
    }

    /**
     * get, save and reset all use this single key, so they always read and write the same entry.
     */
    private static String PREFERENCE_KEY = "student_user_profile";

    public static StudentUserProfileDto getInstance(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String jsonString = preferences.getString(PREFERENCE_KEY, null);
        // Returns null when nothing has been saved, because Gson turns null input into null.
        return new Gson().fromJson(jsonString, StudentUserProfileDto.class);
    }

    public static void reset(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // After the key is removed, getInstance returns null and the home screen shows the profile
        // dialog again on its next creation.
        preferences.edit().putString(PREFERENCE_KEY, null).commit();
    }

    public void save(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String jsonString = new Gson().toJson(this);
        // Writes synchronously, so a check right after save finds the profile.
        preferences.edit().putString(PREFERENCE_KEY, jsonString).commit();
    }
}
