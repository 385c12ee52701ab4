/*
 * Describes one captured answer-sheet page per row of sheet_images, identified by exam, roll
 * number and page index. Only the file path of the image is stored; the sheet dimensions are kept
 * as Gson JSON text. getSheetImage decodes the file and getSheetDimension parses the JSON anew on
 * every call, so neither result is cached. synced and uploadId are plain values that callers set
 * and read.
 */
package com.alveto.evalbeestudent.database;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alveto.evalbeestudent.scanner.models.SheetDimension;
import com.google.gson.Gson;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;


@DatabaseTable(tableName = "sheet_images")
public class SheetImageModel implements Serializable {

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true)
    private Integer id;

    @DatabaseField(canBeNull = false)
    private long examId;
    @DatabaseField(canBeNull = false)
    private long rollNo;

    /**
     * Not marked canBeNull=false, but as a primitive it is stored as 0 when never set.
     */
    @DatabaseField
    private int pageIndex;

    /**
     * SheetDimension as JSON. It can only be set through the full constructor, since there is no
     * setter for it.
     */
    @DatabaseField
    private String sheetDimension;

    @DatabaseField
    private String imagePath;

    @DatabaseField(canBeNull = false)
    private boolean synced;

    @DatabaseField(canBeNull = false)
    private long uploadId;


    public SheetImageModel() {
    }



    public long getExamId() {
        return examId;
    }

    public Integer getId() {
        return id;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public long getRollNo() {
        return rollNo;
    }

    public SheetDimension getSheetDimension() {
        return new Gson().fromJson(this.sheetDimension, SheetDimension.class);
    }

    public String getSheetDimensionJson() {
        return sheetDimension;
    }

    public Bitmap getSheetImage() {

        // A null path, or one of five characters or fewer such as "a.png", is treated as missing
        // and returns null.
        if(imagePath == null || imagePath.length()<=5) {
            return null;
        }

        // Decodes the whole file on every call. BitmapFactory also returns null when the file
        // cannot be decoded.
        return BitmapFactory.decodeFile(imagePath);
    }

    public long getUploadId() {
        return uploadId;
    }

    public boolean isSynced() {
        return synced;
    }

    public void setExamId(long examId) {
        this.examId = examId;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }


    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    /**
     * Takes an int, which is widened into the long field.
     */
    public void setRollNo(int rollNo) {
        this.rollNo = rollNo;
    }

    public void setSynced(boolean synced) {
        this.synced = synced;
    }

    public void setUploadId(long uploadId) {
        this.uploadId = uploadId;
    }



    public SheetImageModel(long examId, long rollNo, int pageIndex, String sheetDimension, String imagePath, boolean synced, long uploadId) {
        this.examId = examId;
        this.rollNo = rollNo;
        this.pageIndex = pageIndex;
        this.sheetDimension = sheetDimension;
        this.imagePath = imagePath;
        this.synced = synced;
        this.uploadId = uploadId;
    }
}
