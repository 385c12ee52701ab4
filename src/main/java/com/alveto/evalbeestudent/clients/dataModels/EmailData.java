/*
 * Serializable holder for one email: recipient address, subject, body and a country value. It has
 * a full constructor, an empty one for deserializers that need a no-argument constructor, and
 * plain getters and setters.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import java.io.Serializable;

public class EmailData implements Serializable {
    String userMailId;
    String mailSubject;
    String mailBody;
    String country;

    /**
     * The arguments follow the field order: recipient, subject, body, country.
     */
    public EmailData(String userMailId, String mailSubject, String mailBody, String country) {
        this.userMailId = userMailId;
        this.mailSubject = mailSubject;
        this.mailBody = mailBody;
        this.country = country;
    }

    public EmailData() {
    }

    public String getCountry() {
        return country;
    }

    public String getMailBody() {
        return mailBody;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public String getUserMailId() {
        return userMailId;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setMailBody(String mailBody) {
        this.mailBody = mailBody;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public void setUserMailId(String userMailId) {
        this.userMailId = userMailId;
    }
}
