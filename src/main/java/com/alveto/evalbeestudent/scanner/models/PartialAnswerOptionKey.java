/*
 * Pairs one bubble pattern with the marks it earns, for answers short of fully correct.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

/**
 * An answer that earns partialMarks instead of the full marks.
 */
public class PartialAnswerOptionKey implements Serializable {
    /**
     * The bubbles that make up this answer, one flag per bubble.
     */
    private boolean[] markedValues;
    private double partialMarks;

    public PartialAnswerOptionKey(boolean[] markedValues, double partialMarks) {
        this.markedValues = markedValues;
        this.partialMarks = partialMarks;
    }

    public boolean[] getMarkedValues() {
        return markedValues;
    }

    public double getPartialMarks() {
        return partialMarks;
    }
}
