/*
 * Serializable holder for one server message string, built empty or with the message given.
 */
package com.alveto.evalbeestudent.clients.login.models;

import java.io.Serializable;

public class PostResponse implements Serializable {
    public String message;

    public PostResponse() {}

    public PostResponse(String message) {
        this.message = message;
    }
}
