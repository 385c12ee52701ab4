package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

/**
 * A matrix question: primaryOptions rows, each with secondaryOptions bubbles.
 */
public class MatrixOptionPayload implements Serializable {

    public int primaryOptions;
    public int secondaryOptions;

    public MatrixOptionPayload(int primaryOptions, int secondaryOptions) {
        this.primaryOptions = primaryOptions;
        this.secondaryOptions = secondaryOptions;
    }
}
