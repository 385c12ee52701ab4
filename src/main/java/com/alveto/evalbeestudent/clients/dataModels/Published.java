/*
 * Publication states used by exam and report records; Gson matches them by constant name.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import java.io.Serializable;

public enum Published implements Serializable {
    PUBLISHED,
    PUBLISHING,
    NOT_PUBLISHED
}
