/*
 * Keeps one exam's sheet template per row of tb_templates. examId is the primary key rather than a
 * generated id, so there is at most one row per exam. The template is held as Gson JSON.
 * setSheetTemplate and getSheetTemplate pass that string through unchanged, while
 * setSheetTemplateObject and getSheetTemplateObject serialize or parse a SheetTemplate2.
 */
package com.alveto.evalbeestudent.database;

import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;


@DatabaseTable(tableName = "tb_templates")
public class TemplateDataJsonModel implements Serializable {

    @DatabaseField(canBeNull = false, id = true)
    private long examId;
    @DatabaseField()
    private String examName;

    @DatabaseField()
    private String sheetTemplate;
    /**
     * Boxed Long, so the column can hold null when no value was given.
     */
    @DatabaseField()
    private Long lastUpdatedOn;
    public TemplateDataJsonModel() {
    }

    public long getExamId() {
        return examId;
    }

    public String getExamName() {
        return examName;
    }

    public Long getLastUpdatedOn() {
        return lastUpdatedOn;
    }

    public String getSheetTemplate() {
        return sheetTemplate;
    }

    /**
     * Parses a fresh object on each call. Changes to it are stored only after passing it back
     * through setSheetTemplateObject.
     */
    public SheetTemplate2 getSheetTemplateObject() {
        return new Gson().fromJson(this.sheetTemplate, SheetTemplate2.class);
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }

    public void setExamName(String examName) {
        this.examName = examName;
    }

    public void setLastUpdatedOn(Long lastUpdatedOn) {
        this.lastUpdatedOn = lastUpdatedOn;
    }

    public void setSheetTemplate(String sheetTemplate) {
        this.sheetTemplate = sheetTemplate;
    }

    public void setSheetTemplateObject(SheetTemplate2 sheetTemplate) {
        this.sheetTemplate = new Gson().toJson(sheetTemplate);
    }


    public TemplateDataJsonModel(long examId, String examName, String sheetTemplate, Long lastUpdatedOn) {
        this.examId = examId;
        this.examName = examName;
        this.sheetTemplate = sheetTemplate;
        this.lastUpdatedOn = lastUpdatedOn;
    }
}
