/*
 * Serializable holder for a template's roll-number digit count, number of exam sets and subject
 * list. The constructor takes rollDigits before examSets. setSubjects does not refresh a
 * SheetTemplate2's section counts; only that template's setTemplateParams recomputes them.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

public class TemplateParams2 implements Serializable{
    private int examSets;
    private int rollDigits;
    private Subject2[] subjects;

    public TemplateParams2(int rollDigits, int examSets, Subject2[] subjects) {
        this.rollDigits = rollDigits;
        this.examSets = examSets;
        this.subjects = subjects;
    }

    public int getExamSets() {
        return examSets;
    }

    public int getRollDigits() {
        return rollDigits;
    }

    public Subject2[] getSubjects() {
        return subjects;
    }

    public void setExamSets(int examSets) {
        this.examSets = examSets;
    }

    public void setRollDigits(int rollDigits) {
        this.rollDigits = rollDigits;
    }

    public void setSubjects(Subject2[] subjects) {
        this.subjects = subjects;
    }
}
