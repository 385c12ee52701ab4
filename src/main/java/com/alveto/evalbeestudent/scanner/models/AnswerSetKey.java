/*
 * Groups the per-question answer keys for one exam set number, with a separately set list of
 * AnswerValue entries.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Key for one exam set. answerValues is not set by the constructor and stays null until
 * setAnswerValues.
 */
public class AnswerSetKey implements Serializable {
    /**
     * Stored by reference, so callers that edit the list they passed in also change this key.
     */
    private ArrayList<AnswerOptionKey> answerOptionKeys;
    private int examSet;
    private ArrayList<AnswerValue> answerValues;

    /**
     * Only the keys and set number are taken, and answerValues starts as null.
     */
    public AnswerSetKey(ArrayList<AnswerOptionKey> answerOptionKeys, int examSet) {
        this.answerOptionKeys = answerOptionKeys;
        this.examSet = examSet;
    }

    public ArrayList<AnswerOptionKey> getAnswerOptionKeys() {
        return answerOptionKeys;
    }

    public ArrayList<AnswerValue> getAnswerValues() {
        return answerValues;
    }

    public int getExamSet() {
        return examSet;
    }

    public void setAnswerOptionKeys(ArrayList<AnswerOptionKey> answerOptionKeys) {
        this.answerOptionKeys = answerOptionKeys;
    }

    public void setAnswerValues(ArrayList<AnswerValue> answerValues) {
        this.answerValues = answerValues;
    }

    public void setExamSet(int examSet) {
        this.examSet = examSet;
    }
}
