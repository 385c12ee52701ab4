package com.alveto.evalbeestudent.scanner.models;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * What one frame of a sheet read as: the roll number, the marked answers, the exam set (-1 when
 * none) and the frame with the read drawn on it.
 */
public class SheetResult {
    public long rollNumber;
    public ArrayList<AnswerValue> markedAnswers;
    public int examSet;
    public Bitmap checkedBitmap;

    public SheetResult(long rollNumber, ArrayList<AnswerValue> markedAnswers, int examSet, Bitmap checkedBitmap) {
        this.rollNumber = rollNumber;
        this.markedAnswers = markedAnswers;
        this.examSet = examSet;
        this.checkedBitmap = checkedBitmap;
    }

    public long getRollNumber() {
        return rollNumber;
    }

    public ArrayList<AnswerValue> getMarkedAnswers() {
        return markedAnswers;
    }

    public int getExamSet() {
        return examSet;
    }

    public Bitmap getCheckedBitmap() {
        return checkedBitmap;
    }
}
