/*
 * Serializable record of an account deletion request: user id, email, request time and whether the
 * account is deleted, each with a getter and a setter.
 */
package com.alveto.evalbeestudent.clients.userAccount;

import java.io.Serializable;

public class UserAccountDeleteDto implements Serializable {
    String email;
    long requestedOn;
    String uid;
    boolean deleted;

    /**
     * requestedOn arrives as an int and is widened into the long field, while setRequestedOn
     * accepts a full long value.
     */
    public UserAccountDeleteDto(String uid, String email, int requestedOn, boolean deleted) {
        this.uid = uid;
        this.email = email;
        this.requestedOn = requestedOn;
        this.deleted = deleted;
    }

    public String getEmail() {
        return email;
    }

    public long getRequestedOn() {
        return requestedOn;
    }

    public String getUid() {
        return uid;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setRequestedOn(long requestedOn) {
        this.requestedOn = requestedOn;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
