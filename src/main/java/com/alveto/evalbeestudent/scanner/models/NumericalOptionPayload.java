/*
 * Describes a numerical block: the number of digit columns and whether a minus bubble follows
 * them.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

public class NumericalOptionPayload implements Serializable {

    public int digits;
    public boolean hasNegetive;

    public NumericalOptionPayload(boolean hasNegetive, int digits) {
        this.hasNegetive = hasNegetive;
        this.digits = digits;
    }
}
