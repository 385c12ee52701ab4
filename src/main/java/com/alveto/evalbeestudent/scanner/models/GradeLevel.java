/*
 * Pairs a grade label with the minimum and maximum marks it covers, and formats them for display.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

public class GradeLevel implements Serializable {
    private String value;
    private double minMarks;
    private double maxMarks;

    public GradeLevel(String value, double minMarks, double maxMarks) {
        this.value = value;
        this.minMarks = minMarks;
        this.maxMarks = maxMarks;
    }

    public double getMaxMarks() {
        return maxMarks;
    }

    public double getMinMarks() {
        return minMarks;
    }

    /**
     * Doubles are joined with their decimal part, so value "A" with 80 and 100 gives "A (80.0 -
     * 100.0)".
     */
    public String getStringLabel(){
        return getValue()+" ("+getMinMarks()+" - "+getMaxMarks()+")";
    }

    public String getValue() {
        return value;
    }

    /**
     * Takes an int that is widened to double, so fractional bounds can only be set through the
     * constructor.
     */
    public void setMaxMarks(int maxMarks) {
        this.maxMarks = maxMarks;
    }

    public void setMinMarks(int minMarks) {
        this.minMarks = minMarks;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
