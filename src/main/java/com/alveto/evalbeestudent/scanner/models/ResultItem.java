package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A student's answers for one exam: every AnswerValue, the section count of each subject and the
 * exam set (1-based, -1 when none was read). The totals are summed from the answers' marks, which
 * SheetScoring.evaluateItem sets.
 */
public class ResultItem implements Serializable {
    private ArrayList<AnswerValue> answerValue2s;
    private int[] sectionsInSubjects;
    private int examSet;

    public ResultItem(ArrayList<AnswerValue> answerValues, int[] sectionsInSubjects, int examSet) {
        this.answerValue2s = answerValues;
        this.sectionsInSubjects = sectionsInSubjects;
        this.examSet = examSet;
    }

    public ArrayList<AnswerValue> getAnswerValues() {
        return answerValue2s;
    }

    public void setAnswerValues(ArrayList<AnswerValue> answerValues) {
        this.answerValue2s = answerValues;
    }

    public int[] getSectionsInSubjects() {
        return sectionsInSubjects;
    }

    public void setSectionsInSubjects(int[] sectionsInSubjects) {
        this.sectionsInSubjects = sectionsInSubjects;
    }

    public int getExamSet() {
        return examSet;
    }

    public void setExamSet(int examSet) {
        this.examSet = examSet;
    }

    /**
     * Marks by subject and section, e.g. sectionsInSubjects {2, 1} gives a 2-row grid of 2 and 1.
     * An answer whose subject or section lies outside the grid is left out.
     */
    public double[][] getMarksForEachSection() {
        double[][] marks = new double[sectionsInSubjects.length][];
        for (int i = 0; i < sectionsInSubjects.length; i++) {
            marks[i] = new double[sectionsInSubjects[i]];
        }
        for (AnswerValue answerValue : answerValue2s) {
            int subject = answerValue.getSubjectId();
            int section = answerValue.getSectionId();
            if (subject >= 0 && subject < marks.length && section >= 0 && section < marks[subject].length) {
                marks[subject][section] += answerValue.getMarksForAnswer();
            }
        }
        return marks;
    }

    public double[] getMarksForEachSubject() {
        double[][] sectionMarks = getMarksForEachSection();
        double[] marks = new double[sectionMarks.length];
        for (int i = 0; i < sectionMarks.length; i++) {
            for (double m : sectionMarks[i]) {
                marks[i] += m;
            }
        }
        return marks;
    }

    public double getTotalMarks() {
        double total = 0;
        for (double m : getMarksForEachSubject()) {
            total += m;
        }
        return total;
    }
}
