/*
 * Serializable answer-sheet template: page layouts, pixels per grid unit, marker width, answer
 * options and labels, plus scoring settings given after construction. sectionsInSubject is derived
 * from templateParams by counting each subject's sections, and it is recomputed whenever
 * templateParams is replaced through the setter. Page-based accessors read the PageLayout at the
 * given index, and the pixel-size methods scale its grid counts by pixelsInUnit. Getters return
 * the stored arrays and lists themselves, so changes made through them alter the template.
 */
package com.alveto.evalbeestudent.scanner.models;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.SheetScoring;

public class SheetTemplate2 implements Serializable{
    private String name = "";
    private AnswerOption examSetOption;
    private AnswerSetKey[] answerKeys;
    private ArrayList<AnswerOption> answerOptions;
    private GradeLevel gradeLevels[];
    private HeaderProfile headerProfile;
    private ArrayList<SheetLabel> sheetLabels;
    private int pixelsInUnit;
    private String rankingMethod;
    private InvalidQuestionSet[] invalidQuestionSets;
    private int sectionsInSubject[];
    private TemplateParams2 templateParams;
    private LabelProfile labelProfile;
    private int markerWidth;
    private PageLayout pageLayouts[];
    /**
     * Stays 4 unless setTemplateVersion changes it.
     */
    private int templateVersion = 4;

    /**
     * templateParams, its subjects and each subject's sections must be non-null, since the counts
     * are read at once; answer keys, grade levels, header profile, ranking method and invalid
     * question sets stay null until set.
     */
    public SheetTemplate2(PageLayout pageLayouts[], int pixelsInUnit, int markerWidth, AnswerOption examSetOption,
                          ArrayList<AnswerOption> answerOptions, ArrayList<SheetLabel> sheetLabels, TemplateParams2 templateParams) {
        this.pageLayouts = pageLayouts;
        this.pixelsInUnit = pixelsInUnit;
        this.markerWidth = markerWidth;
        this.answerOptions = answerOptions;
        this.sheetLabels = sheetLabels;
        this.templateParams = templateParams;
        // Derived here and again in setTemplateParams.
        this.sectionsInSubject = getSectionsArrayFromTemplateParams(templateParams);
        this.examSetOption = examSetOption;
    }

    /**
     * One entry per subject holding its section count, e.g. subjects with 2 and 3 sections give
     * {2, 3}.
     */
    private int[] getSectionsArrayFromTemplateParams(TemplateParams2 templateParams) {
        int subjectCount = templateParams.getSubjects().length;
        int [] sectionsArray = new int[subjectCount];
        for (int i = 0; i < subjectCount; i++) {
            sectionsArray[i] = templateParams.getSubjects()[i].getSections().length;
        }
        return sectionsArray;
    }

    public AnswerSetKey[] getAnswerKeys() {
        return answerKeys;
    }

    public ArrayList<AnswerOption> getAnswerOptions() {
        return answerOptions;
    }

    /**
     * pageIndex must be a valid index into pageLayouts, here and in the other page-based methods.
     */
    public int[] getColumnWidthInBubbles(int pageIndex) {
        return pageLayouts[pageIndex].getColumnWidthInBubbles();
    }

    public int getColumns(int pageIndex) {
        return pageLayouts[pageIndex].getColumns();
    }

    public AnswerOption getExamSetOption() {
        return examSetOption;
    }

    public GradeLevel[] getGradeLevels() {
        return gradeLevels;
    }

    public HeaderProfile getHeaderProfile() {
        return headerProfile;
    }

    public InvalidQuestionSet[] getInvalidQuestionSets() {
        return invalidQuestionSets;
    }

    /**
     * A null profile is replaced by a default one, which is then kept.
     */
    public LabelProfile getLabelProfile() {
        if(this.labelProfile == null){
            this.labelProfile = new LabelProfile();
        }
        return labelProfile;
    }

    public int getMarkerWidth() {
        return markerWidth;
    }

    public String getName() {
        return name;
    }

    public PageLayout[] getPageLayouts() {
        return pageLayouts;
    }

    public int getPixelsInUnit() {
        return pixelsInUnit;
    }

    public String getRankingMethod() {
        return rankingMethod;
    }

    public int getRows(int pageIndex) {
        return pageLayouts[pageIndex].getRows();
    }

    public int[] getSectionsInSubject() {
        return sectionsInSubject;
    }

    public ArrayList<SheetLabel> getSheetLabels() {
        return sheetLabels;
    }

    public TemplateParams2 getTemplateParams() {
        return templateParams;
    }

    public int getTemplatePixelHeight(int pageIndex) {
        return getRows(pageIndex) * this.pixelsInUnit;
    }

    /**
     * Width adds one unit to the summed column widths, e.g. widths {6, 6, 6} at 20 pixels per unit
     * give (18 + 1) * 20 = 380.
     */
    public int getTemplatePixelWidth(int pageIndex) {
        int templateWidth = SheetScoring.sumInts(getColumnWidthInBubbles(pageIndex)) + 1;
        return templateWidth * this.pixelsInUnit;
    }

    public int getTemplateVersion() {
        return templateVersion;
    }

    public void setAnswerKeys(AnswerSetKey[] answerKeys) {
        this.answerKeys = answerKeys;
    }

    public void setGradeLevels(GradeLevel[] gradeLevels) {
        this.gradeLevels = gradeLevels;
    }

    public void setHeaderProfile(HeaderProfile headerProfile) {
        this.headerProfile = headerProfile;
    }

    public void setInvalidQuestionSets(InvalidQuestionSet[] invalidQuestionSets) {
        this.invalidQuestionSets = invalidQuestionSets;
    }

    public void setLabelProfile(LabelProfile labelProfile) {
        this.labelProfile = labelProfile;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRankingMethod(String rankingMethod) {
        this.rankingMethod = rankingMethod;
    }

    /**
     * Keeps sectionsInSubject in step with the new params; changing subjects on the held
     * TemplateParams2 directly does not.
     */
    public void setTemplateParams(TemplateParams2 templateParams) {
        this.templateParams = templateParams;
        this.sectionsInSubject = getSectionsArrayFromTemplateParams(templateParams);
    }

    public void setTemplateVersion(int templateVersion) {
        this.templateVersion = templateVersion;
    }
}
