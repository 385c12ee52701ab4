/*
 * Serializable payload that ties a result string to an exam, a roll number and an organization,
 * together with a report version number.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import java.io.Serializable;

public class OnlineScanDto implements Serializable {

    public long examId;
    public long rollNumber;
    public String resultString;
    public String orgId;
    public int reportVersion;

    public OnlineScanDto() {
    }

    /**
     * The constructor takes rollNumber before examId, the reverse of the field order, so callers
     * must pass arguments in this order.
     */
    public OnlineScanDto(long rollNumber, long examId, String orgId, String resultString, int reportVersion) {
        this.rollNumber = rollNumber;
        this.examId = examId;
        this.orgId = orgId;
        this.resultString = resultString;
        this.reportVersion = reportVersion;
    }
}
