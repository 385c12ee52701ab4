/*
 * Reads and writes exam template JSON models through the template DAO from the shared
 * DatabaseHelper, using one lazily created instance. Lookups filter by exam id, class name, or the
 * boolean columns isCloudSyncOn, isArchiving and syncImages. SQL errors are printed and then
 * turned into a false, null or empty result.
 */
package com.alveto.evalbeestudent.database.repositories;

import android.content.Context;

import com.alveto.evalbeestudent.database.DatabaseHelper;
import com.alveto.evalbeestudent.database.TemplateDataJsonModel;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class TemplateRepository {

    /**
     * Creates the instance on the first call only. Later context arguments are ignored.
     */
    public static TemplateRepository getInstance(Context context) {
        init(context);
        return instance;
    }

    private DatabaseHelper helper;

    private static TemplateRepository instance;

    private TemplateRepository(Context context) {
        this.helper = DatabaseHelper.getInstance(context);
    }

    private static void init(Context context) {
        if (instance == null)
            instance = new TemplateRepository(context);
    }

    public DatabaseHelper getHelper() {
        return helper;
    }


    /**
     * Returns templates whose isCloudSyncOn column is true. The cast assumes the DAO query returns
     * an ArrayList, and on SQLException the empty list made above is returned.
     */
    public ArrayList<TemplateDataJsonModel> getAllSyncedExams() {
        ArrayList<TemplateDataJsonModel> templates = new ArrayList<>();
        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            queryBuilder.where().eq("isCloudSyncOn", true);
            templates = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        return templates;
    }

    /**
     * Same pattern as getAllSyncedExams, filtering on isArchiving.
     */
    public ArrayList<TemplateDataJsonModel> getArchivingTemplatesJson() {
        ArrayList<TemplateDataJsonModel> templates = new ArrayList<>();
        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            queryBuilder.where().eq("isArchiving", true);
            templates = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        return templates;
    }

    /**
     * Returns the first template whose examId matches, or null when none matches or the query
     * fails.
     */
    public TemplateDataJsonModel getTemplateJson(long examId) {

        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            queryBuilder.where().eq("examId", new SelectArg(examId));
            List<TemplateDataJsonModel> templateDataModels = queryBuilder.query();
            if (templateDataModels != null && templateDataModels.size() > 0) return templateDataModels.get(0);
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike the flag queries, this starts from null, so a SQLException gives the caller null
     * instead of an empty list.
     */
    public ArrayList<TemplateDataJsonModel> getTemplatesJson(String className) {
        ArrayList<TemplateDataJsonModel> templates = null;
        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            queryBuilder.where().eq("className", new SelectArg(className));
            templates = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        return templates;
    }

    /**
     * Both flags must be true, so this returns a subset of getAllSyncedExams.
     */
    public ArrayList<TemplateDataJsonModel> getAllImageSyncedActivatedExams() {
        ArrayList<TemplateDataJsonModel> templates = new ArrayList<>();
        try {
            QueryBuilder<TemplateDataJsonModel, Integer> queryBuilder = getHelper().getTemplateJsonDAO().queryBuilder();
            queryBuilder.where().eq("isCloudSyncOn", true).and().eq("syncImages", true);
            templates = (ArrayList<TemplateDataJsonModel>) queryBuilder.query();
        } catch (SQLException exc) {
            exc.printStackTrace();
        }
        return templates;
    }

    /**
     * createOrUpdate inserts the template if no row with its id exists, otherwise it updates that
     * row.
     */
    public boolean saveOrUpdateTemplateJson(TemplateDataJsonModel templateDataJsonModel) {

        try {

            getHelper().getTemplateJsonDAO().createOrUpdate(templateDataJsonModel);

        } catch (SQLException exc) {
            exc.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Deletes every template row with this examId. It returns true even when no row matched.
     */
    public boolean deleteTemplateJson(long examId) {
        try {

            DeleteBuilder<TemplateDataJsonModel, Integer> deleteBuilder = getHelper().getTemplateJsonDAO().deleteBuilder();
            deleteBuilder.where().eq("examId", new SelectArg(examId));
            deleteBuilder.delete();

        } catch (SQLException exc) {
            exc.printStackTrace();
            return false;
        }
        return true;
    }


}
