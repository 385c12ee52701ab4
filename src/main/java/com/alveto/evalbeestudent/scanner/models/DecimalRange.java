package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

/**
 * Accepted answers of a decimal question, both bounds included. Its JSON is the key's markedPayload.
 */
public class DecimalRange implements Serializable {
    public double lower;
    public double upper;

    public DecimalRange(double lower, double upper) {
        this.lower = lower;
        this.upper = upper;
    }

    public boolean contains(double value) {
        return value >= lower && value <= upper;
    }
}
