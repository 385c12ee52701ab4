/*
 * Keeps the student's enrollments on the device as one JSON string under "student_profile" in the
 * "MyPref" preferences. Like ExamProfile, save writes the whole object, getInstance reads it back,
 * reset removes it, and getEnrolledClasses returns a list that is never null.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import android.content.Context;
import android.content.SharedPreferences;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;


public class StudentEnrolledProfile implements Serializable {
    public List<StudentEnrolledDto> studentEnrolledDtos;

    public StudentEnrolledProfile(List<StudentEnrolledDto> studentEnrolledDtos) {
        this.studentEnrolledDtos = studentEnrolledDtos;
    }

    public static List<StudentEnrolledDto> getEnrolledClasses(Context context) {
        StudentEnrolledProfile studentEnrolledProfile =  getInstance(context);
        // This returns an empty list both when nothing has been saved and when the saved JSON has
        // no list, so callers can iterate without null checks.
        if(studentEnrolledProfile == null || studentEnrolledProfile.studentEnrolledDtos == null) {
            return new ArrayList<>();
        }
        return studentEnrolledProfile.studentEnrolledDtos;
    }

    public static StudentEnrolledProfile getInstance(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String jsonString = preferences.getString("student_profile", null);
        // A missing key yields null here, because Gson returns null for null input.
        return new Gson().fromJson(jsonString, StudentEnrolledProfile.class);
    }

    public static void reset(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Putting null removes the key, so getInstance returns null again until the next save.
        preferences.edit().putString("student_profile", null).commit();
    }

    public List<StudentEnrolledDto> getStudentEnrolledDtos() {
        // A null field becomes a new empty list that is not stored; changes to that list are lost
        // unless it is set and saved.
        return studentEnrolledDtos==null?new ArrayList<>():studentEnrolledDtos;
    }

    public void save(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        String jsonString = new Gson().toJson(this);
        // The write is synchronous through commit, replacing any earlier enrollment list in one
        // step.
        preferences.edit().putString("student_profile", jsonString).commit();
    }

    public void setStudentEnrolledDtos(List<StudentEnrolledDto> studentEnrolledDtos) {
        this.studentEnrolledDtos = studentEnrolledDtos;
    }
}
