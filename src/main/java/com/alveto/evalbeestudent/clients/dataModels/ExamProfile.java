/*
 * Keeps the exam list on the device as a single JSON string under the key "exam_profile" in the
 * "MyPref" preferences. save serializes the whole object, getInstance parses it back, and reset
 * clears the entry. getExams is the null-free way to read the list.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;


public class ExamProfile implements Serializable {
    public ArrayList<ExamModelDto> examModelDtos;

    public ExamProfile(ArrayList<ExamModelDto> examModelDtos) {
        this.examModelDtos = examModelDtos;
    }

    public static ArrayList<ExamModelDto> getExams(Context context) {
        ExamProfile examProfile =  getInstance(context);
        // This covers both cases: nothing stored, because getInstance returned null, and a stored
        // profile without a list. Either way a fresh empty list is returned.
        if(examProfile == null || examProfile.getExamModelDtos() == null) {
            return new ArrayList<>();
        }
        return examProfile.getExamModelDtos();
    }

    public static ExamProfile getInstance(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String jsonString = preferences.getString("exam_profile", null);
        // Gson returns null for null input, so a missing key gives a null profile instead of an
        // exception.
        return new Gson().fromJson(jsonString, ExamProfile.class);
    }

    public static void reset(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Storing null through putString removes the key, and commit writes synchronously, so a
        // later getInstance returns null.
        preferences.edit().putString("exam_profile", null).commit();
    }

    public ArrayList<ExamModelDto> getExamModelDtos() {
        // The empty list returned for a null field is a new object and is not stored, so adding to
        // it changes neither the profile nor the cache.
        return examModelDtos==null?new ArrayList<>():examModelDtos;
    }

    public void save(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String jsonString = new Gson().toJson(this);
        // commit blocks until the write is done, so a read right after save sees the new JSON.
        preferences.edit().putString("exam_profile", jsonString).commit();
    }

    public void setExamModelDtos(ArrayList<ExamModelDto> examModelDtos) {
        this.examModelDtos = examModelDtos;
    }
}
