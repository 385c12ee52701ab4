/*
 * Serializable wrapper holding one UserAccountDeleteDto under the field userAccountDeleteRequest,
 * exposed by a getter and setter and null until set.
 */
package com.alveto.evalbeestudent.clients.userAccount;

import java.io.Serializable;

public class UserAccountDeleteResponse implements Serializable {

    public UserAccountDeleteDto userAccountDeleteRequest;

    public UserAccountDeleteResponse() {
    }

    public UserAccountDeleteDto getUserAccountDeleteRequest() {
        return userAccountDeleteRequest;
    }

    public void setUserAccountDeleteRequest(UserAccountDeleteDto userAccountDeleteRequest) {
        this.userAccountDeleteRequest = userAccountDeleteRequest;
    }
}
