/*
 * Unit test for ExamSorter.sort, which reorders a list in place by an ExamFilterDto.ExamSortBy key
 * and a direction; the helper joins the resulting names with spaces so that one assertEquals
 * checks the whole order.
 */
package com.alveto.evalbeestudent.ui.exam;

import static com.alveto.evalbeestudent.ui.exam.ExamFilterDto.ExamSortBy.CLASS;
import static com.alveto.evalbeestudent.ui.exam.ExamFilterDto.ExamSortBy.DATE;
import static com.alveto.evalbeestudent.ui.exam.ExamFilterDto.ExamSortBy.NAME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** ExamSorter's rules: key and direction, date as the fallback key, stable ties, case-sensitive order. */
public class ExamSorterTest {

    private static ExamModelDto exam(String name, String className, String date) {
        ExamModelDto exam = new ExamModelDto();
        exam.name = name;
        exam.className = className;
        exam.examDate = date;
        return exam;
    }

    /**
     * The varargs are copied into an ArrayList because sort reorders the list it is given, and the
     * helper then reads that same list back.
     */
    private static String sorted(ExamFilterDto.ExamSortBy sortBy, boolean ascending, ExamModelDto... exams) {
        ArrayList<ExamModelDto> list = new ArrayList<>(Arrays.asList(exams));
        new ExamSorter().sort(sortBy, list, ascending);
        StringBuilder names = new StringBuilder();
        for (ExamModelDto exam : list) names.append(exam.name).append(' ');
        return names.toString().trim();
    }

    @Test
    public void sortRules() {
        ExamModelDto a = exam("Algebra", "10 B", "2026-12-01");
        ExamModelDto b = exam("Biology", "10 A", "2026-11-10");
        ExamModelDto c = exam("Chemistry", "10 C", "2026-12-15");
        ExamModelDto z = exam("Zoology", "10 A", "2026-11-10");
        assertEquals("Algebra Biology Chemistry", sorted(NAME, true, c, a, b));
        assertEquals("Chemistry Biology Algebra", sorted(NAME, false, a, c, b));
        // Zoology and Biology share class "10 A" and stay in their input order, z before b, which
        // shows ties are stable.
        assertEquals("Zoology Biology Algebra", sorted(CLASS, true, z, b, a));
        // Descending by date, the two exams with equal dates keep their input order, Zoology
        // before Biology.
        assertEquals("Chemistry Algebra Zoology Biology", sorted(DATE, false, z, a, b, c));
        assertEquals("Zoology Biology Algebra", sorted(DATE, true, a, z, b));
        // Uppercase 'Z' (char 90) sorts before lowercase 'a' (char 97), so the comparison is by
        // character code and not case-folded.
        assertEquals("Zeta alpha", sorted(NAME, true, exam("alpha", "", ""), exam("Zeta", "", "")));
        // A null sort key is not treated as a default and fails with NullPointerException.
        assertThrows(NullPointerException.class, () -> sorted(null, true, a, b));
    }
}
