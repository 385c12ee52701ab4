/*
 * Stores one scanned result per row of result_json, identified by exam and roll number, with the
 * ResultItem kept as Gson JSON text. setResultItem serializes an object into that text.
 * getResultItem parses it back, fills in missing sections from the given template, and passes the
 * item through SheetScoring.evaluateItem before returning it.
 */
package com.alveto.evalbeestudent.database;

import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import unnamed.SheetScoring;

@DatabaseTable(tableName = "result_json")
public class ResultDataJsonModel implements Serializable {

    /**
     * The id is generated when it is null on insert; allowGeneratedIdInsert keeps an id that was
     * already set.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    public Integer id;

    @DatabaseField(canBeNull = false)
    public long examId;
    @DatabaseField(canBeNull = false)
    public long rollNo;

    /**
     * Read raw through getResultItemString, or parsed through getResultItem.
     */
    @DatabaseField()
    public String resultItem;

    @DatabaseField()
    public boolean isSynced;

    public ResultDataJsonModel() {
    }

    public Integer getId() {
        return id;
    }

    public ResultItem getResultItem(SheetTemplate2 sheetTemplate) {
        ResultItem resultItem = new Gson().fromJson(this.resultItem, ResultItem.class);

        // Sections come from the template only when the stored JSON had none; sections already
        // stored are kept.
        if(resultItem.getSectionsInSubjects() == null) {
            resultItem.setSectionsInSubjects(sheetTemplate.getSectionsInSubject());
        }
        SheetScoring.evaluateItem(resultItem, sheetTemplate);
        return resultItem;
    }

    public String getResultItemString() {
        return  this.resultItem;
    }

    public long getRollNo() {
        return rollNo;
    }

    public boolean isSynced() {
        return isSynced;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setResultItem(ResultItem resultItem) {
        this.resultItem = new Gson().toJson(resultItem);
    }

    /**
     * Takes an int, which is widened into the long column.
     */
    public void setRollNo(int rollNo) {
        this.rollNo = rollNo;
    }

    public void setSynced(boolean synced) {
        isSynced = synced;
    }

    public ResultDataJsonModel(long examId, long rollNo, String resultItem, boolean isSynced) {
        this.examId = examId;
        this.rollNo = rollNo;
        this.resultItem = resultItem;
        this.isSynced = isSynced;
    }
}
