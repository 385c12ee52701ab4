/*
 * One enrollment of the student: organization name and id, student name, class name, roll number
 * and enrollment status. The fields are public and also have getters and setters. Lists of these
 * are what StudentEnrolledProfile stores on the device.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import java.io.Serializable;

public class StudentEnrolledDto implements Serializable {
    public String orgName;
    public String orgId;
    public long rollNumber;
    public String studentName;
    public String className;
    /**
     * When read from JSON, a status string that does not match a StudentStatus constant becomes
     * null, so readers should allow a null status.
     */
    public StudentStatus studentStatus;

    /**
     * Note the argument order: rollNumber comes after className, even though it is declared third
     * among the fields. With no no-argument constructor, Gson builds instances without running any
     * constructor.
     */
    public StudentEnrolledDto(String orgName, String orgId, String studentName, String className, long rollNumber, StudentStatus studentStatus) {
        this.orgName = orgName;
        this.orgId = orgId;
        this.studentName = studentName;
        this.className = className;
        this.rollNumber = rollNumber;
        this.studentStatus = studentStatus;
    }

    public String getClassName() {
        return className;
    }

    public String getOrgId() {
        return orgId;
    }

    public String getOrgName() {
        return orgName;
    }

    public long getRollNumber() {
        return rollNumber;
    }

    public String getStudentName() {
        return studentName;
    }

    public StudentStatus getStudentStatus() {
        return studentStatus;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setOrgId(String orgId) {
        this.orgId = orgId;
    }

    public void setOrgName(String orgName) {
        this.orgName = orgName;
    }

    public void setRollNumber(long rollNumber) {
        this.rollNumber = rollNumber;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public void setStudentStatus(StudentStatus studentStatus) {
        this.studentStatus = studentStatus;
    }
}
