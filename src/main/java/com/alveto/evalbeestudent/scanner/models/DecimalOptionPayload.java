/*
 * Holds three public settings for a decimal answer option: a digit count and two flags,
 * decimalAllowed and hasNegetive.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;

public class DecimalOptionPayload implements Serializable {

    public int digits;
    public boolean decimalAllowed;
    public boolean hasNegetive;

    /**
     * Leaves digits at 0 and both flags false.
     */
    public DecimalOptionPayload() {
    }

    /**
     * The flag hasNegetive comes first here, while digits is declared first among the fields.
     */
    public DecimalOptionPayload(boolean hasNegetive, int digits, boolean decimalAllowed) {
        this.hasNegetive = hasNegetive;
        this.digits = digits;
        this.decimalAllowed = decimalAllowed;
    }
}
