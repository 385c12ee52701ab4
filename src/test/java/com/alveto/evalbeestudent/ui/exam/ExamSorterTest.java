package com.alveto.evalbeestudent.ui.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ExamSorter's rules: key and direction, date as the fallback key, stable ties, case-sensitive order. */
public class ExamSorterTest {

    private static ExamModelDto exam(String name, String className, String date) {
        ExamModelDto exam = new ExamModelDto();
        exam.name = name;
        exam.className = className;
        exam.examDate = date;
        return exam;
    }

    private static String sorted(ExamFilterDto.ExamSortBy sortBy, boolean ascending, ExamModelDto... exams) {
        ArrayList<ExamModelDto> list = new ArrayList<>(Arrays.asList(exams));
        new ExamSorter().sort(sortBy, list, ascending);
        List<String> names = new ArrayList<>();
        for (ExamModelDto exam : list) names.add(exam.name);
        return String.join(" ", names);
    }

    @Test
    public void sortsByKeyInEitherDirection() {
        ExamModelDto a = exam("Algebra", "10 B", "2026-12-01");
        ExamModelDto b = exam("Biology", "10 A", "2026-11-10");
        ExamModelDto c = exam("Chemistry", "10 C", "2026-12-15");
        assertEquals("Algebra Biology Chemistry", sorted(ExamFilterDto.ExamSortBy.NAME, true, c, a, b));
        assertEquals("Chemistry Biology Algebra", sorted(ExamFilterDto.ExamSortBy.NAME, false, a, c, b));
        assertEquals("Biology Algebra Chemistry", sorted(ExamFilterDto.ExamSortBy.CLASS, true, a, b, c));
        assertEquals("Chemistry Algebra Biology", sorted(ExamFilterDto.ExamSortBy.DATE, false, a, b, c));
        assertEquals("Biology Algebra Chemistry", sorted(ExamFilterDto.ExamSortBy.DATE, true, c, a, b));
    }

    @Test
    public void tiesKeepOrderUppercaseFirstAndNoKeyThrows() {
        ExamModelDto first = exam("First", "10 A", "2026-12-01");
        ExamModelDto second = exam("Second", "10 A", "2026-12-01");
        assertEquals("First Second", sorted(ExamFilterDto.ExamSortBy.CLASS, false, first, second));
        assertEquals("Second First", sorted(ExamFilterDto.ExamSortBy.DATE, true, second, first));
        assertEquals("Zeta alpha", sorted(ExamFilterDto.ExamSortBy.NAME, true,
                exam("alpha", "10 A", "2026-12-01"), exam("Zeta", "10 A", "2026-12-01")));
        assertThrows(NullPointerException.class, () -> sorted(null, true, first, second));
    }
}
