/*
 * Holds a sort choice for an exam list: the field to sort by and whether the order is ascending.
 */
package com.alveto.evalbeestudent.ui.exam;

public class ExamFilterDto {

    public enum ExamSortBy {DATE, NAME, CLASS}

    public ExamSortBy sortBy=ExamSortBy.DATE;
    public boolean ascending;

    public ExamFilterDto(ExamSortBy sortBy, boolean ascending) {
        this.sortBy = sortBy;
        this.ascending = ascending;
    }
}
