/*
 * Records one question's answer: option type, question number, a boolean per option, payload, and
 * subject and section ids. Its scoring fields, markedState and marksForAnswer, are not set by the
 * constructor. They stay null and 0.0 until their setters are called.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

public class AnswerValue implements Serializable {

    AnswerOption.AnswerOptionType type;
    int questionNumber;
    boolean[] markedValues;
    String payload;
    double marksForAnswer;
    MarkedState markedState;
    int subjectId;
    int sectionId;

    /**
     * A freshly built AnswerValue has no state at all (null) rather than NOT_ASSIGNED, so readers
     * must handle null.
     */
    public enum MarkedState {CORRECT, INCORRECT, UNATTEMPTED, ATTEMPTED, PARTIAL_CORRECT, INVALID, NOT_ASSIGNED}

    /**
     * Only the answer fields are set here. Evaluation fills in markedState and marksForAnswer
     * later through the setters.
     */
    public AnswerValue(AnswerOption.AnswerOptionType type, int questionNumber, boolean[] markedValues,int subjectId, int sectionId, String payload) {
        this.type = type;
        this.questionNumber = questionNumber;
        this.markedValues = markedValues;
        this.subjectId = subjectId;
        this.sectionId = sectionId;
        this.payload = payload;
    }

    public MarkedState getMarkedState() {
        return markedState;
    }

    /**
     * Returns the stored array itself, so writes to it change this answer and any AnswerOptionKey
     * copied from it.
     */
    public boolean[] getMarkedValues() {
        return markedValues;
    }

    public double getMarksForAnswer() {
        return marksForAnswer;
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

    public void setMarkedState(MarkedState markedState) {
        this.markedState = markedState;
    }

    public void setMarkedValues(boolean[] markedValues) {
        this.markedValues = markedValues;
    }

    public void setMarksForAnswer(double marksForAnswer) {
        this.marksForAnswer = marksForAnswer;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
