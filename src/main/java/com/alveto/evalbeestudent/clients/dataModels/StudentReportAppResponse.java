/*
 * One student's report for one exam as received from the server. The sheet template and the report
 * are kept as JSON strings with their versions, alongside publish and online state. The usual
 * order is to call getSheetTemplate first and pass its result to getResultItem, which parses the
 * report, fills in missing sections from the template and scores it with
 * SheetScoring.evaluateItem.
 */
package com.alveto.evalbeestudent.clients.dataModels;

import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.google.gson.Gson;

import java.io.Serializable;

import unnamed.SheetScoring;

public class StudentReportAppResponse implements Serializable {

    public long examId;
    public long rollNumber;
    public String className;
    public String orgId;
    public String templateString;
    public int templateVersion;
    public Published published;
    public boolean onlineMode;
    public OnlineState onlineState;
    public String reportString;
    public int reportVersion;


    public StudentReportAppResponse(long examId, long rollNumber, String className, String orgId, String templateString, int templateVersion, Published published, boolean onlineMode, OnlineState onlineState, String reportString, int reportVersion) {
        this.examId = examId;
        this.rollNumber = rollNumber;
        this.className = className;
        this.orgId = orgId;
        this.templateString = templateString;
        this.templateVersion = templateVersion;
        this.published = published;
        this.onlineMode = onlineMode;
        this.onlineState = onlineState;
        this.reportString = reportString;
        this.reportVersion = reportVersion;
    }

    public ResultItem getResultItem(SheetTemplate2 sheetTemplate) {
        // construct ResultItem from reportString
        ResultItem resultItem = null;
        try {
            // A report that has not been delivered gives null before the template is used at all.
            if (reportString == null) {
                return null;
            }
            resultItem = new Gson().fromJson(reportString, ResultItem.class);
            // Sections missing from the report are taken from the template. If the template is
            // null at this point, the call throws and the catch below returns null.
            if(resultItem.getSectionsInSubjects()==null) {
                resultItem.setSectionsInSubjects(sheetTemplate.getSectionsInSubject());
            }
            // evaluateItem is called for its effect on resultItem; its return value, if it has
            // one, is ignored.
            SheetScoring.evaluateItem(resultItem, sheetTemplate);
            return resultItem;
        } catch (Exception e) {
            return null;
        }
    }

    public SheetTemplate2 getSheetTemplate() {
        try {
            // A null templateString makes Gson return null, and a parse error is also turned into
            // null.
            return new Gson().fromJson(this.templateString, SheetTemplate2.class);
        } catch (Exception e) {
            return null;
        }
    }
}
