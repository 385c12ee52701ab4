/*
 * Stores per-student exam results and scanned answer-sheet image records through ORMLite DAOs
 * taken from the shared DatabaseHelper, and hands out one lazily created instance. Result rows and
 * image rows are looked up by examId plus rollNo, and images also by pageIndex. The sheet-image
 * deletes first look up the matching rows and remove their image files on disk through
 * ScanImageFiles, then delete the rows. Database errors are caught and printed, then reported to
 * the caller as false, null or an empty list instead of being thrown.
 */
package com.alveto.evalbeestudent.database.repositories;

import android.content.Context;

import com.alveto.evalbeestudent.database.DatabaseHelper;
import com.alveto.evalbeestudent.database.ResultDataJsonModel;
import com.alveto.evalbeestudent.database.SheetImageModel;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import unnamed.ScanImageFiles;

public class ResultRepository {

    /**
     * The first call builds the instance from the given context. Later calls return that same
     * object and ignore their context argument.
     */
    public static ResultRepository getInstance(Context context) {
        init(context);
        return instance;
    }

    private DatabaseHelper helper;

    private static ResultRepository instance;

    private ResultRepository(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    private static void init(Context context) {
        if (instance == null)
            instance = new ResultRepository(context);
    }

    /**
     * Removes every result row for the exam. True only means no SQLException was raised, so it is
     * also returned when no row matched.
     */
    public boolean deleteAllResultForExam(long examId) {
        try {
            DeleteBuilder<ResultDataJsonModel, Integer> deleteBuilder = getHelper().getResultJsonDAO().deleteBuilder();
            deleteBuilder.where().eq("examId", new SelectArg(examId));
            deleteBuilder.delete();
            return true;
        } catch (SQLException exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * The file is removed before the row, because the path is read from the row. If the lookup
     * finds nothing or fails, no file is touched, but the row delete below is still attempted.
     */
    public boolean deleteSheetImage(long examId, long rollNo, int pageIndex) {
        SheetImageModel sheetImageModel = getSheetImage(examId, rollNo, pageIndex);
        if (sheetImageModel != null) {
            if (sheetImageModel.getImagePath() != null) {
                ScanImageFiles.deleteImageFile(sheetImageModel.getImagePath());
            }
        }
        try {
            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            // All three keys must match, so other pages of the same student's sheet are kept.
            deleteBuilder.where().eq("examId", examId).and().eq("rollNo", rollNo).and().eq("pageIndex", pageIndex);
            deleteBuilder.delete();
            return true;
        } catch (SQLException exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * getSheetImages returns an empty list, not null, when nothing matches or the query fails, so
     * this loop then simply does no file deletions.
     */
    public boolean deleteSheetImages(long examId, long rollNo) {
        ArrayList<SheetImageModel> sheetImageModels = getSheetImages(examId, rollNo);
        for (SheetImageModel sheetImageModel : sheetImageModels) {
            if (sheetImageModel != null) {
                if (sheetImageModel.getImagePath() != null) {
                    ScanImageFiles.deleteImageFile(sheetImageModel.getImagePath());
                }
            }
        }
        try {
            DeleteBuilder<SheetImageModel, Integer> deleteBuilder = getHelper().getSheetImageDAO().deleteBuilder();
            // Without pageIndex in the filter, every page row for this exam and roll number is
            // deleted.
            deleteBuilder.where().eq("examId", examId).and().eq("rollNo", rollNo);
            deleteBuilder.delete();
            return true;
        } catch (SQLException exc) {
            exc.printStackTrace();
            return false;
        }
    }

    /**
     * Only this student's result row is removed, unlike deleteAllResultForExam, which clears the
     * whole exam.
     */
    public boolean deleteStudentResult(long examId, long rollNo) {
        try {
            DeleteBuilder<ResultDataJsonModel, Integer> deleteBuilder = getHelper().getResultJsonDAO().deleteBuilder();
            deleteBuilder.where().eq("examId", new SelectArg(examId)).and().eq("rollNo", rollNo);
            deleteBuilder.delete();
            return true;
        } catch (SQLException exc) {
            exc.printStackTrace();
            return false;
        }
    }

    public DatabaseHelper getHelper() {
        return helper;
    }

    /**
     * If several rows match, only the first returned by the query is used. The method gives null
     * both when no row exists and when the query throws.
     */
    public ResultDataJsonModel getResult(long examId, long rollNo) {
        try {
            QueryBuilder<ResultDataJsonModel, Integer> queryBuilder = getHelper().getResultJsonDAO().queryBuilder();
            queryBuilder.where().eq("examId", new SelectArg(examId)).and().eq("rollNo", rollNo);
            List<ResultDataJsonModel> resultDataJsonModels = queryBuilder.query();
            if (resultDataJsonModels != null && resultDataJsonModels.size() > 0) return resultDataJsonModels.get(0);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the first row matching exam, roll number and page, or null on no match or
     * SQLException.
     */
    public SheetImageModel getSheetImage(long examId, long rollNo, int pageIndex) {
        try {
            QueryBuilder<SheetImageModel, Integer> queryBuilder = getHelper().getSheetImageDAO().queryBuilder();
            queryBuilder.where().eq("examId", examId).and().eq("rollNo", rollNo).and().eq("pageIndex", pageIndex);
            List<SheetImageModel> sheetImageModelList = queryBuilder.query();
            if (sheetImageModelList.size() > 0) return sheetImageModelList.get(0);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Always returns a new list, which is empty on no match or on error, so callers cannot tell
     * those two cases apart.
     */
    public ArrayList<SheetImageModel> getSheetImages(long examId, long rollNo) {
        ArrayList<SheetImageModel> models = new ArrayList<>();
        try {
            QueryBuilder<SheetImageModel, Integer> queryBuilder = getHelper().getSheetImageDAO().queryBuilder();
            queryBuilder.where().eq("examId", new SelectArg(examId)).and().eq("rollNo", rollNo);
            List<SheetImageModel> sheetImageModelList = queryBuilder.query();
            if (sheetImageModelList.size() > 0) {
                models.addAll(sheetImageModelList);
            }
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        return models;
    }

    /**
     * The synced flag is set on the caller's object before the write, so it stays false even if
     * createOrUpdate then fails. createOrUpdate inserts when no row with the model's id exists and
     * updates otherwise.
     */
    public boolean saveOrUpdateResultJsonAsNotSynced(ResultDataJsonModel resultDataJsonModel) {
        try {
            resultDataJsonModel.setSynced(false);
            getHelper().getResultJsonDAO().createOrUpdate(resultDataJsonModel);

        } catch (SQLException exc) {
            exc.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Same as the not-synced save, but it marks the model as synced, for example after it has been
     * uploaded.
     */
    public boolean saveOrUpdateResultJsonAsSynced(ResultDataJsonModel resultDataJsonModel) {
        try {
            resultDataJsonModel.setSynced(true);
            getHelper().getResultJsonDAO().createOrUpdate(resultDataJsonModel);

        } catch (SQLException exc) {
            exc.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Inserts or updates the image record as given. The image file itself is not written here.
     */
    public boolean saveOrUpdateSheetImage(SheetImageModel sheetImageModel) {

        try {
            getHelper().getSheetImageDAO().createOrUpdate(sheetImageModel);

        } catch (SQLException exc) {
            exc.printStackTrace();
            return false;
        }
        return true;
    }


}
