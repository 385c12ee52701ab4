/*
 * Holds the answer key for one question: its option type, question number, a boolean per option,
 * payload strings, subject and section ids, and an optional list of partial keys. It is built
 * either from explicit values or by copying an AnswerValue. Arrays and lists are stored and
 * returned by reference, so changes made through one holder are seen by all.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;
import java.util.ArrayList;

public class AnswerOptionKey implements Serializable {
    String payload;
    AnswerOption.AnswerOptionType type;
    int questionNumber;
    boolean[] markedValues;
    String markedPayload;
    int subjectId;
    int sectionId;
    ArrayList<PartialAnswerOptionKey> partialAnswerOptionKeys;

    /**
     * The parameter order differs from the field order: markedPayload comes before the ids and
     * payload comes last.
     */
    public AnswerOptionKey(AnswerOption.AnswerOptionType type, int questionNumber, boolean[] markedValues, String markedPayload,int subjectId, int sectionId, ArrayList<PartialAnswerOptionKey> partialAnswerOptionKeys, String payload) {
        this.type = type;
        this.questionNumber = questionNumber;
        this.markedValues = markedValues;
        this.subjectId = subjectId;
        this.sectionId = sectionId;
        this.markedPayload = markedPayload;
        this.partialAnswerOptionKeys = partialAnswerOptionKeys;
        this.payload = payload;
    }

    public String getMarkedPayload() {
        return markedPayload;
    }

    public boolean[] getMarkedValues() {
        return markedValues;
    }

    public ArrayList<PartialAnswerOptionKey> getPartialAnswerOptionKeys() {
        return partialAnswerOptionKeys;
    }

    public String getPayload() {
        return payload;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public int getSectionId() {
        return sectionId;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public AnswerOption.AnswerOptionType getType() {
        return type;
    }

    public void setMarkedPayload(String markedPayload) {
        this.markedPayload = markedPayload;
    }

    public void setMarkedValues(boolean[] markedValues) {
        this.markedValues = markedValues;
    }

    public void setPartialAnswerOptionKeys(ArrayList<PartialAnswerOptionKey> partialAnswerOptionKeys) {
        this.partialAnswerOptionKeys = partialAnswerOptionKeys;
    }

    /**
     * Builds a key from a scanned or entered answer. It shares that answer's markedValues array
     * rather than copying it, and it leaves markedPayload and partialAnswerOptionKeys null.
     */
    public AnswerOptionKey(AnswerValue answerValue) {
        this.type = answerValue.getType();
        this.questionNumber = answerValue.getQuestionNumber();
        this.markedValues = answerValue.getMarkedValues();
        this.subjectId = answerValue.getSubjectId();
        this.sectionId = answerValue.getSectionId();
        this.partialAnswerOptionKeys = null;
        this.payload = answerValue.getPayload();
    }
}
