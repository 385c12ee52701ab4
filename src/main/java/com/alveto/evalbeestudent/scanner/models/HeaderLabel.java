/*
 * Pairs a header label's text with one of four sizes, both held in public mutable fields.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

public class HeaderLabel implements Serializable {

    public enum Size {SMALL, MEDIUM, LARGE, FULLWIDTH}

    public Size size;
    public String label;

    public HeaderLabel(Size size, String label) {
        this.size = size;
        this.label = label;
    }
}
