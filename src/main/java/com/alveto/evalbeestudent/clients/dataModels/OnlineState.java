/*
 * Lifecycle states of an online exam; Gson reads them from JSON by constant name.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import java.io.Serializable;

public enum OnlineState implements Serializable {
    DRAFT,
    SCHEDULED,
    ACTIVE,
    COMPLETED
}
