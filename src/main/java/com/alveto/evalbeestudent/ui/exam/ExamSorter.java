/*
 * Sorts a caller's list of exams in place by name, class name or exam date, ascending or
 * descending. sort picks the key from an ExamFilterDto.ExamSortBy value and hands off to the
 * matching method. Each method uses Collections.sort, which is stable, so exams with equal keys
 * keep their earlier relative order in either direction.
 */
package com.alveto.evalbeestudent.ui.exam;

import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExamSorter {
    public final void sortByClass(ArrayList<ExamModelDto> examModelDtos, boolean ascending) {
        // Swapping the operands for descending order flips every non-zero result, while ties still
        // compare as 0. String compareTo is case-sensitive by UTF-16 code unit, so "Zeta" sorts
        // before "alpha".
        Collections.sort(examModelDtos, new Comparator<ExamModelDto>() {
            @Override
            public int compare(ExamModelDto o1, ExamModelDto o2) {
                if (ascending) {
                    return o1.getClassName().compareTo(o2.getClassName());
                } else {
                    return o2.getClassName().compareTo(o1.getClassName());
                }
            }
        });
    }

    public final void sortByExamDate(ArrayList<ExamModelDto> examModelDtos, boolean ascending) {
        Collections.sort(examModelDtos, new Comparator<ExamModelDto>() {
            @Override
            public int compare(ExamModelDto o1, ExamModelDto o2) {
                if (ascending) {
                    return o1.getExamDate().compareTo(o2.getExamDate());
                } else {
                    return o2.getExamDate().compareTo(o1.getExamDate());
                }
            }
        });
    }

    public final void sortByName(ArrayList<ExamModelDto> examModelDtos, boolean ascending) {
        Collections.sort(examModelDtos, new Comparator<ExamModelDto>() {
            @Override
            public int compare(ExamModelDto o1, ExamModelDto o2) {
                if (ascending) {
                    return o1.getName().compareTo(o2.getName());
                } else {
                    return o2.getName().compareTo(o1.getName());
                }
            }
        });
    }

    public void sort(ExamFilterDto.ExamSortBy sortBy, ArrayList<ExamModelDto> examModelDtos, boolean ascending) {
        // NAME and CLASS have their own methods, and every other value falls through to exam date.
        // A null sortBy makes the switch throw NullPointerException.
        switch (sortBy) {
            case NAME:
                sortByName(examModelDtos, ascending);
                break;
            case CLASS:
                sortByClass(examModelDtos, ascending);
                break;
            default:
                sortByExamDate(examModelDtos, ascending);
                break;
        }
    }
}
