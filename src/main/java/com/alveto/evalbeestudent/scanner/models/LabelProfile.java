/*
 * Hands out the label arrays a template carries, each through a getter that substitutes a built-in
 * default when the field is null. getOptionLabels(type) trims the shared option-letter array to
 * the bubble count of the type through first. A template with a shorter custom array therefore
 * yields fewer labels rather than failing.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Texts printed on the sheet and shown with answers. A field left null (as in an older template's
 * JSON) gives the default.
 */
public class LabelProfile implements Serializable {
    /**
     * Shared by every multiple-choice type, each of which takes a prefix of it.
     */
    private String[] optionLabels;
    private String[] trueOrFalseLabel;
    private String[] matrixPrimary;
    private String[] matrixSecondary;
    private String[] numericalOptionLabels;
    private String[] examSetLabels;
    private String totalMarksString;

    public LabelProfile() {
    }

    /**
     * Option letters of a question type: THREEOPTION gives A to C, TENOPTION A to J, TRUEORFALSE the
     * true/false labels; other types have none.
     */
    public String[] getOptionLabels(AnswerOption.AnswerOptionType type) {
        // A null type gives an empty array here; passing null into the switch would throw a
        // NullPointerException instead.
        if (type == null) {
            return new String[0];
        }
        switch (type) {
            case THREEOPTION:
                return first(getOptionLabels(), 3);
            case FOUROPTION:
                return first(getOptionLabels(), 4);
            case FIVEOPTION:
                return first(getOptionLabels(), 5);
            case SIXOPTION:
                return first(getOptionLabels(), 6);
            case EIGHTOPTION:
                return first(getOptionLabels(), 8);
            case TENOPTION:
                return first(getOptionLabels(), 10);
            case TRUEORFALSE:
                return getTrueOrFalseLabel();
            default:
                return new String[0];
        }
    }

    /**
     * Only the key's type matters; a null key throws a NullPointerException here.
     */
    public String[] getOptionLabels(AnswerOptionKey key) {
        return getOptionLabels(key.getType());
    }

    /**
     * The stored array is returned as it is, so a caller writing into it changes this profile;
     * each default is a fresh array on every call.
     */
    public String[] getOptionLabels() {
        return optionLabels != null ? optionLabels : new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
    }

    public String[] getTrueOrFalseLabel() {
        return trueOrFalseLabel != null ? trueOrFalseLabel : new String[]{"T", "F"};
    }

    public String[] getMatrixPrimary() {
        return matrixPrimary != null ? matrixPrimary : new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
    }

    public String[] getMatrixSecondary() {
        return matrixSecondary != null ? matrixSecondary : new String[]{"P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y"};
    }

    public String[] getNumericalOptionLabels() {
        return numericalOptionLabels != null ? numericalOptionLabels : new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    }

    public String[] getExamSetLabels() {
        // The default offers eight sets, fewer than the ten option letters.
        return examSetLabels != null ? examSetLabels : new String[]{"A", "B", "C", "D", "E", "F", "G", "H"};
    }

    public String getTotalMarksString() {
        return totalMarksString != null ? totalMarksString : "Total";
    }

    /**
     * The length is capped because Arrays.copyOf pads with nulls past the end. For example, a
     * custom array of 4 labels with count 6 gives just those 4.
     */
    private static String[] first(String[] labels, int count) {
        return Arrays.copyOf(labels, Math.min(count, labels.length));
    }
}
