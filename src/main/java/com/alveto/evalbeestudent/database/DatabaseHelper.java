/*
 * Opens the app's SQLite database through OrmLite and keeps a single helper in a static field for
 * the whole app. Callers get the helper from getInstance and then ask it for a table's DAO. Each
 * DAO is created on first request and cached in a field, so later calls reuse it. The sheet image,
 * template and result tables are all created in onCreate when the database file is first made.
 */
package com.alveto.evalbeestudent.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

public class DatabaseHelper extends OrmLiteSqliteOpenHelper {


    private static final String DATABASE_NAME = "templates_student_v1.db";
    /**
     * Passed to the platform open helper, which calls onUpgrade instead of onCreate when an
     * existing database file has a lower version than this.
     */
    private static final int DATABASE_VERSION = 1;
    private static String TAG = "TAG_OMR";

    private static DatabaseHelper instance;

    private Dao<SheetImageModel,Integer> sheetImageDAO = null;
    private Dao<TemplateDataJsonModel,Integer> templateJsonDAO = null;
    private Dao<ResultDataJsonModel,Integer> resultJsonDAO = null;

    private DatabaseHelper(Context context){
        super(context,DATABASE_NAME,null, DATABASE_VERSION);
    }

    /**
     * Only the context from the first call builds the helper. Later calls return that same helper
     * and ignore their argument.
     */
    public static DatabaseHelper getInstance(Context context){
        init(context);
        return instance;
    }

    private static void init(Context context){
        if(instance != null){
            return;
        }else{
            instance = new DatabaseHelper(context);
        }
    }
    /**
     * Returns the cached DAO, creating it on first use. If getDao throws, the trace is printed and
     * null is returned, and the next call tries again.
     */
    public Dao<ResultDataJsonModel,Integer> getResultJsonDAO() {
        if(resultJsonDAO==null) {
            try {
                resultJsonDAO = getDao(ResultDataJsonModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resultJsonDAO;
    }
    /**
     * Same lazy create-and-cache pattern as getResultJsonDAO.
     */
    public Dao<SheetImageModel,Integer> getSheetImageDAO() {
        if(sheetImageDAO==null) {
            try {
                sheetImageDAO = getDao(SheetImageModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return sheetImageDAO;
    }
    /**
     * Same lazy create-and-cache pattern as getResultJsonDAO.
     */
    public Dao<TemplateDataJsonModel,Integer> getTemplateJsonDAO() {
        if(templateJsonDAO==null) {
            try {
                templateJsonDAO = getDao(TemplateDataJsonModel.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return templateJsonDAO;
    }
    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource) {
        // createTableIfNotExists lets this run against tables that already exist without failing.
        try {
            TableUtils.createTableIfNotExists(connectionSource, SheetImageModel.class);
            TableUtils.createTableIfNotExists(connectionSource, TemplateDataJsonModel.class);
            TableUtils.createTableIfNotExists(connectionSource, ResultDataJsonModel.class);
            Log.d(TAG, "table class created");
        }
        catch (SQLException e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {

    }
}
