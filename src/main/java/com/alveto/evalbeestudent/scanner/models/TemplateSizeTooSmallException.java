/*
 * Checked exception with no message or cause; callers learn only its type.
 */
package com.alveto.evalbeestudent.scanner.models;

public class TemplateSizeTooSmallException extends Exception {
    public TemplateSizeTooSmallException() {
        super();
    }
}
