/*
 * Enrollment states of a student in a class; Gson reads them from JSON by constant name.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import java.io.Serializable;

public enum StudentStatus implements Serializable {
    PENDING,
    ACCEPTED,
    REJECTED,
    NOT_REGISTERED,
    NOT_VERIFIED
}
