/*
 * Identifies one page image of a sheet: the exam, roll number and organization it belongs to, its
 * page index and upload id, and the sheet dimensions stored as a JSON string. Every field is
 * public; all except orgId also have a getter.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import java.io.Serializable;

public class SheetImageDto implements Serializable {

    public long examId;
    public long rollNumber;
    public String orgId;
    public long uploadId;
    public String sheetDimensionJson;
    public int pageIndex;

    /**
     * Argument order is orgId, examId, rollNumber, pageIndex, uploadId, dimensions. The two long
     * ids sit next to each other and are easy to swap.
     */
    public SheetImageDto(String orgId, long examId, long rollNumber, int pageIndex, long uploadId, String sheetDimensionJson) {
        this.orgId = orgId;
        this.examId = examId;
        this.rollNumber = rollNumber;
        this.pageIndex = pageIndex;
        this.uploadId = uploadId;
        this.sheetDimensionJson = sheetDimensionJson;
    }

    public long getExamId() {
        return examId;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public long getRollNumber() {
        return rollNumber;
    }

    public String getSheetDimensionJson() {
        return sheetDimensionJson;
    }

    public long getUploadId() {
        return uploadId;
    }
}
