/*
 * Records, for one exam set number, an array of question numbers and a marks string for those
 * questions.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

public class InvalidQuestionSet implements Serializable {
    int examSet;
    private int[] invalidQuestions;
    private String invalidQueMarks;

    /**
     * The array is stored by reference, not copied, and getInvalidQuestions returns that same
     * array.
     */
    public InvalidQuestionSet(int examSet, int[] invalidQuestions, String invalidQueMarks) {
        this.examSet = examSet;
        this.invalidQuestions = invalidQuestions;
        this.invalidQueMarks = invalidQueMarks;
    }

    public int getExamSet() {
        return examSet;
    }

    public String getInvalidQueMarks() {
        return invalidQueMarks;
    }

    public int[] getInvalidQuestions() {
        return invalidQuestions;
    }

    public void setExamSet(int examSet) {
        this.examSet = examSet;
    }

    public void setInvalidQueMarks(String invalidQueMarks) {
        this.invalidQueMarks = invalidQueMarks;
    }

    public void setInvalidQuestions(int[] invalidQuestions) {
        this.invalidQuestions = invalidQuestions;
    }
}
