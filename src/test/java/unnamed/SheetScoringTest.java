/*
 * Tests for SheetScoring.evaluateItem: how it marks each answer against the key set of the sheet's
 * exam set, the per-section marks, the invalid-question rules, decimal range answers, and grade
 * lookup by findGrade. The helpers build a one-subject template with two sections, four-option
 * keys and answers, and decimal mark arrays. score wraps the answers in a ResultItem and runs
 * evaluateItem, and the tests then read each result from the same AnswerValue objects they passed
 * in. assertScored checks both the marked state and the marks, with a small tolerance.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.alveto.evalbeestudent.scanner.models.AnswerOption.AnswerOptionType;
import com.alveto.evalbeestudent.scanner.models.AnswerOptionKey;
import com.alveto.evalbeestudent.scanner.models.AnswerSetKey;
import com.alveto.evalbeestudent.scanner.models.AnswerValue;
import com.alveto.evalbeestudent.scanner.models.AnswerValue.MarkedState;
import com.alveto.evalbeestudent.scanner.models.GradeLevel;
import com.alveto.evalbeestudent.scanner.models.InvalidQuestionSet;
import com.alveto.evalbeestudent.scanner.models.PageLayout;
import com.alveto.evalbeestudent.scanner.models.PartialAnswerOptionKey;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.Section2;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.alveto.evalbeestudent.scanner.models.Subject2;
import com.alveto.evalbeestudent.scanner.models.TemplateParams2;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

/** The scoring rules of SheetScoring.evaluateItem and the grade lookup. */
public class SheetScoringTest {

    private static final String DECIMAL = "{\"digits\":3,\"decimalAllowed\":true,\"hasNegetive\":true}";
    private static final boolean T = true, F = false;

    /** One subject with section 0 (+4 / -1) and section 1 (+2 / -0.5). */
    private static SheetTemplate2 template(AnswerSetKey... keys) {
        Subject2 subject = new Subject2();
        subject.setSubName("Maths");
        subject.setSections(new Section2[]{new Section2("A", 6, 4, 1), new Section2("B", 2, 2, 0.5)});
        SheetTemplate2 template = new SheetTemplate2(new PageLayout[]{new PageLayout(26, 2, new int[]{8, 8})}, 30, 20, null,
                new ArrayList<>(), new ArrayList<>(), new TemplateParams2(3, keys.length, new Subject2[]{subject}));
        template.setAnswerKeys(keys);
        return template;
    }

    /**
     * A four-option key for question q, where marked lists the correct options; key(1, T, F, F, F)
     * makes the first option the answer. Its 0, 0 arguments differ from the decimal key's 0, 1,
     * which scores with section B's +2 / -0.5, so these keys score with section A's +4 / -1.
     */
    private static AnswerOptionKey key(int q, boolean... marked) {
        return new AnswerOptionKey(AnswerOptionType.FOUROPTION, q, marked, null, 0, 0, null, null);
    }

    private static AnswerValue answer(int q, boolean... marked) {
        return new AnswerValue(AnswerOptionType.FOUROPTION, q, marked, 0, 0, null);
    }

    /** Marks of a 3-column decimal answer: each entry is the column's character, ' ' for none. */
    private static boolean[] decimal(String text, boolean negative) {
        // Eleven rows (the point, then the digits 0 to 9) times three columns, plus one sign slot,
        // gives 34 entries. A mark sits at row * 3 + column. For "1.2", '1' in column 0 is row 2
        // (index 6), '.' in column 1 is row 0 (index 1), and '2' in column 2 is row 3 (index 11).
        boolean[] marked = new boolean[11 * 3 + 1];
        for (int col = 0; col < text.length(); col++) {
            char c = text.charAt(col);
            if (c != ' ') {
                marked[(c == '.' ? 0 : c - '0' + 1) * 3 + col] = true;
            }
        }
        // The last slot, 33, holds the minus sign.
        marked[33] = negative;
        return marked;
    }

    private static ResultItem score(SheetTemplate2 template, int examSet, AnswerValue... answers) {
        // The new list holds the same AnswerValue objects, so evaluateItem's results show up on
        // the answers the caller kept.
        ResultItem item = new ResultItem(new ArrayList<>(Arrays.asList(answers)), new int[]{2}, examSet);
        SheetScoring.evaluateItem(item, template);
        return item;
    }

    private static void assertScored(AnswerValue answer, MarkedState state, double marks) {
        assertEquals("question " + answer.getQuestionNumber(), state, answer.getMarkedState());
        assertEquals("question " + answer.getQuestionNumber(), marks, answer.getMarksForAnswer(), 1e-9);
    }

    @Test
    public void eachMarkedStateAndItsMarks() {
        // Options 1 and 3 together are the full answer, and marking only option 1 earns 1.5.
        AnswerOptionKey partialKey = key(5, T, F, T, F);
        partialKey.setPartialAnswerOptionKeys(new ArrayList<>(Arrays.asList(new PartialAnswerOptionKey(new boolean[]{T, F, F, F}, 1.5))));
        SheetTemplate2 template = template(new AnswerSetKey(new ArrayList<>(Arrays.asList(
                key(1, T, F, F, F), key(2, F, T, F, F), key(3, F, F, T, F), key(4, F, F, F, F), partialKey, key(6, T, F, F, F))), 1));
        // Question 6 is invalid in exam set 1 under the ATTEMPTED rule.
        template.setInvalidQuestionSets(new InvalidQuestionSet[]{new InvalidQuestionSet(1, new int[]{6}, "ATTEMPTED")});

        ResultItem item = score(template, 1, answer(1, T, F, F, F), answer(2, F, F, T, F), answer(3, F, F, F, F),
                answer(4, F, T, F, F), answer(5, T, F, F, F), answer(6, F, F, F, T), answer(7, T, F, F, F));
        ArrayList<AnswerValue> a = item.getAnswerValues();
        assertScored(a.get(0), MarkedState.CORRECT, 4);
        assertScored(a.get(1), MarkedState.INCORRECT, -1);
        assertScored(a.get(2), MarkedState.UNATTEMPTED, 0);
        assertScored(a.get(3), MarkedState.ATTEMPTED, 0);       // the key marks nothing
        assertScored(a.get(4), MarkedState.PARTIAL_CORRECT, 1.5);
        assertScored(a.get(5), MarkedState.INVALID, 4);         // invalid, attempted: full marks
        assertScored(a.get(6), MarkedState.NOT_ASSIGNED, 0);    // no key for question 7
        // 4 - 1 + 0 + 0 + 1.5 + 4 + 0 = 8.5.
        assertEquals(8.5, item.getTotalMarks(), 1e-9);
        // Both marks of the partial key in the answer is the full answer, not partly right.
        assertScored(score(template, 1, answer(5, T, F, T, F)).getAnswerValues().get(0), MarkedState.CORRECT, 4);
    }

    @Test
    public void invalidQuestionsScoreByTheirRule() {
        SheetTemplate2 template = template(new AnswerSetKey(new ArrayList<>(Arrays.asList(key(1, T, F, F, F), key(2, T, F, F, F))), 1));
        template.setInvalidQuestionSets(new InvalidQuestionSet[]{new InvalidQuestionSet(1, new int[]{1, 2}, "ALL")});
        // Under ALL, both invalid questions earn section A's full 4, including the blank question
        // 1.
        ResultItem all = score(template, 1, answer(1, F, F, F, F), answer(2, F, T, F, F));
        assertScored(all.getAnswerValues().get(0), MarkedState.INVALID, 4);
        assertScored(all.getAnswerValues().get(1), MarkedState.INVALID, 4);

        template.setInvalidQuestionSets(new InvalidQuestionSet[]{new InvalidQuestionSet(1, new int[]{1, 2}, "ATTEMPTED")});
        // Under ATTEMPTED, blank question 1 earns 0, while question 2, marked with a wrong option,
        // still earns 4.
        ResultItem attempted = score(template, 1, answer(1, F, F, F, F), answer(2, F, T, F, F));
        assertScored(attempted.getAnswerValues().get(0), MarkedState.INVALID, 0);
        assertScored(attempted.getAnswerValues().get(1), MarkedState.INVALID, 4);

        // With no rule, even a correctly marked invalid question is INVALID with 0 marks.
        template.setInvalidQuestionSets(new InvalidQuestionSet[]{new InvalidQuestionSet(1, new int[]{2}, null)});
        assertScored(score(template, 1, answer(2, T, F, F, F)).getAnswerValues().get(0), MarkedState.INVALID, 0);
    }

    @Test
    public void examSetsScoreAgainstTheirOwnKeyAndInvalidList() {
        SheetTemplate2 template = template(
                new AnswerSetKey(new ArrayList<>(Arrays.asList(key(1, T, F, F, F))), 1),
                new AnswerSetKey(new ArrayList<>(Arrays.asList(key(1, F, F, F, T))), 2));
        template.setInvalidQuestionSets(new InvalidQuestionSet[]{new InvalidQuestionSet(2, new int[]{1}, "ALL")});

        // Set 1 scores against its own key and has no invalid list.
        assertScored(score(template, 1, answer(1, T, F, F, F)).getAnswerValues().get(0), MarkedState.CORRECT, 4);
        // Set 2 has a different key, but question 1 is invalid there under ALL, so it scores 4
        // whatever was marked.
        assertScored(score(template, 2, answer(1, T, F, F, F)).getAnswerValues().get(0), MarkedState.INVALID, 4);
        // When there are two key sets and the sheet names no set (-1), the answer is NOT_ASSIGNED
        // with 0.
        assertScored(score(template, -1, answer(1, T, F, F, F)).getAnswerValues().get(0), MarkedState.NOT_ASSIGNED, 0);
        // No key set exists for exam set 3, so getAnswerOptionKeys gives null.
        assertNull(SheetScoring.getAnswerOptionKeys(template, 3));

        // One key set serves whatever set the sheet names.
        SheetTemplate2 single = template(new AnswerSetKey(new ArrayList<>(Arrays.asList(key(1, F, F, F, T))), 1));
        assertScored(score(single, -1, answer(1, F, F, F, T)).getAnswerValues().get(0), MarkedState.CORRECT, 4);
    }

    @Test
    public void decimalAnswersInsideTheRangeAreCorrect() {
        // The key marks no bubbles, and its range runs from -2.5 to 1.25. Its 0, 1 arguments place
        // it in section B, so the marks are +2 / -0.5.
        AnswerOptionKey rangeKey = new AnswerOptionKey(AnswerOptionType.DECIMAL, 1, new boolean[34], "{\"lower\":-2.5,\"upper\":1.25}", 0, 1, null, DECIMAL);
        SheetTemplate2 template = template(new AnswerSetKey(new ArrayList<>(Arrays.asList(rangeKey)), 1));
        // The cases read as 1.2, -.25 and -2.5, all inside the range, and -2.5 shows that the
        // lower bound counts as correct. -2.6 falls below the range. "1 3" has a gap and "..5" has
        // two points, and both score as incorrect rather than unattempted. Only all-blank columns
        // are UNATTEMPTED.
        Object[][] cases = {
                {"1.2", false, MarkedState.CORRECT, 2.0}, {".25", true, MarkedState.CORRECT, 2.0},
                {"2.5", true, MarkedState.CORRECT, 2.0}, {"2.6", true, MarkedState.INCORRECT, -0.5},
                {"1 3", false, MarkedState.INCORRECT, -0.5}, {"..5", false, MarkedState.INCORRECT, -0.5},
                {"   ", false, MarkedState.UNATTEMPTED, 0.0}};
        for (Object[] c : cases) {
            AnswerValue answer = new AnswerValue(AnswerOptionType.DECIMAL, 1, decimal((String) c[0], (Boolean) c[1]), 0, 1, DECIMAL);
            score(template, 1, answer);
            assertEquals(c[0] + " " + c[1], c[2], answer.getMarkedState());
            assertEquals(c[0] + " " + c[1], (Double) c[3], answer.getMarksForAnswer(), 1e-9);
        }
        // Two marks in one column read as no number.
        boolean[] twice = decimal("1  ", false);
        // Row 5 is the digit 4, so column 0 now holds both 1 and 4.
        twice[5 * 3] = true;
        assertNull(SheetScoring.readDecimal(twice, BitmapConverter.toDecimalPayload(DECIMAL)));
        // The sign mark is rendered as a leading minus.
        assertEquals("-2.5", AnswerSorter.formatMarkedAnswer(new AnswerValue(AnswerOptionType.DECIMAL, 1, decimal("2.5", true), 0, 1, DECIMAL), template.getLabelProfile()));
        // A range key prints as its lower and upper bounds joined by " - ".
        assertEquals("-2.5 - 1.25", AnswerSorter.formatAnswerKey(rangeKey, template.getLabelProfile()));
    }

    @Test
    public void gradeIsTheLevelWithTheHighestMinimumReached() {
        // The levels are out of order, so the lookup cannot rely on array order.
        GradeLevel[] levels = {new GradeLevel("B", 60, 79), new GradeLevel("A", 80, 100), new GradeLevel("C", 40, 59)};
        assertEquals("A", SheetScoring.findGrade(80, levels));
        assertEquals("A", SheetScoring.findGrade(100, levels));
        // 79.5 lies above B's 79 and below A's 80, yet it gives B: the level chosen is the one
        // with the highest minimum at or below the score.
        assertEquals("B", SheetScoring.findGrade(79.5, levels));
        assertEquals("B", SheetScoring.findGrade(60, levels));
        assertEquals("C", SheetScoring.findGrade(59.999, levels));
        // A score below every minimum (C's 40) gives null.
        assertNull(SheetScoring.findGrade(39.5, levels));
    }
}
