/*
 * Summary of one exam as returned by the exams endpoint and cached inside ExamProfile. Gson fills
 * the public fields by matching JSON names, and the getters return them unchanged.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import java.io.Serializable;

public class ExamModelDto implements Serializable {
    public String name;
    public String orgName;
    public String orgId;
    public String examDate;
    public String className;
    /**
     * Boxed fields such as updatedOn, examId and onlineMode stay null when the JSON omits them,
     * while the int reportsCount defaults to 0.
     */
    public Long updatedOn;
    public Long examId;
    public int reportsCount;
    public String userId;
    /**
     * Gson matches enum constants by name, so a status string that is not one of the constants
     * leaves the field null.
     */
    public Published published;
    public Boolean onlineMode;
    public OnlineState onlineState;

    public String getClassName() {
        return className;
    }

    public String getExamDate() {
        return examDate;
    }

    public Long getExamId() {
        return examId;
    }

    public String getName() {
        return name;
    }

    public Boolean getOnlineMode() {
        return onlineMode;
    }

    public OnlineState getOnlineState() {
        return onlineState;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public Published getPublished() {
        return published;
    }

    public int getReportsCount() {
        return reportsCount;
    }

    public Long getUpdatedOn() {
        return updatedOn;
    }

    public String getUserId() {
        return userId;
    }
}
