package unnamed;

import com.alveto.evalbeestudent.scanner.models.AnswerOption;
import com.alveto.evalbeestudent.scanner.models.AnswerOptionKey;
import com.alveto.evalbeestudent.scanner.models.AnswerSetKey;
import com.alveto.evalbeestudent.scanner.models.AnswerValue;
import com.alveto.evalbeestudent.scanner.models.DecimalOptionPayload;
import com.alveto.evalbeestudent.scanner.models.DecimalRange;
import com.alveto.evalbeestudent.scanner.models.GradeLevel;
import com.alveto.evalbeestudent.scanner.models.InvalidQuestionSet;
import com.alveto.evalbeestudent.scanner.models.PartialAnswerOptionKey;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.Section2;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.alveto.evalbeestudent.scanner.models.Subject2;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Scores a result against the answer key of its exam set, and the sums the report shows.
 */
public class SheetScoring {

    /**
     * Sets the MarkedState and the marks of every answer. In order: a question listed invalid for
     * the exam set is INVALID (marks by invalidQueMarks: "ALL" gives the section's positive marks,
     * "ATTEMPTED" gives them only when something is marked, anything else 0); a question without a
     * key is NOT_ASSIGNED; nothing marked is UNATTEMPTED; a key that marks nothing is ATTEMPTED;
     * then CORRECT (+positiveMark), PARTIAL_CORRECT (the partial key's marks) or INCORRECT
     * (-negativeMark). A decimal key with a DecimalRange takes any value inside the range.
     */
    public static void evaluateItem(ResultItem resultItem, SheetTemplate2 template) {
        ArrayList<AnswerOptionKey> keys = getAnswerOptionKeys(template, resultItem.getExamSet());
        InvalidQuestionSet invalidSet = getInvalidQuestionSet(template, resultItem.getExamSet());
        for (AnswerValue answerValue : resultItem.getAnswerValues()) {
            Section2 section = getSection(template, answerValue.getSubjectId(), answerValue.getSectionId());
            double positive = section != null ? section.getPositiveMark() : 0;
            double negative = section != null ? section.getNegativeMark() : 0;
            boolean attempted = anyMarked(answerValue.getMarkedValues());
            AnswerOptionKey key = findKey(keys, answerValue.getQuestionNumber());

            if (isInvalid(invalidSet, answerValue.getQuestionNumber())) {
                String rule = invalidSet.getInvalidQueMarks();
                double marks = 0;
                if ("ALL".equals(rule) || ("ATTEMPTED".equals(rule) && attempted)) {
                    marks = positive;
                }
                setState(answerValue, AnswerValue.MarkedState.INVALID, marks);
            } else if (key == null) {
                setState(answerValue, AnswerValue.MarkedState.NOT_ASSIGNED, 0);
            } else if (!attempted) {
                setState(answerValue, AnswerValue.MarkedState.UNATTEMPTED, 0);
            } else if (!anyMarked(key.getMarkedValues()) && key.getMarkedPayload() == null) {
                setState(answerValue, AnswerValue.MarkedState.ATTEMPTED, 0);
            } else if (answerValue.getType() == AnswerOption.AnswerOptionType.DECIMAL && key.getMarkedPayload() != null) {
                DecimalRange range = null;
                try {
                    range = new Gson().fromJson(key.getMarkedPayload(), DecimalRange.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Double value = readDecimal(answerValue.getMarkedValues(), BitmapConverter.toDecimalPayload(answerValue.getPayload()));
                if (range != null && value != null && range.contains(value)) {
                    setState(answerValue, AnswerValue.MarkedState.CORRECT, positive);
                } else {
                    setState(answerValue, AnswerValue.MarkedState.INCORRECT, -negative);
                }
            } else if (Arrays.equals(answerValue.getMarkedValues(), key.getMarkedValues())) {
                setState(answerValue, AnswerValue.MarkedState.CORRECT, positive);
            } else {
                PartialAnswerOptionKey partial = findPartial(key, answerValue.getMarkedValues());
                if (partial != null) {
                    setState(answerValue, AnswerValue.MarkedState.PARTIAL_CORRECT, partial.getPartialMarks());
                } else {
                    setState(answerValue, AnswerValue.MarkedState.INCORRECT, -negative);
                }
            }
        }
    }

    private static void setState(AnswerValue answerValue, AnswerValue.MarkedState state, double marks) {
        answerValue.setMarkedState(state);
        answerValue.setMarksForAnswer(marks);
    }

    /**
     * The keys of an exam set (1-based). A template with a single key set uses it for every set;
     * null when the template has no key or none for that set.
     */
    public static ArrayList<AnswerOptionKey> getAnswerOptionKeys(SheetTemplate2 template, int examSet) {
        AnswerSetKey[] answerKeys = template.getAnswerKeys();
        if (answerKeys == null || answerKeys.length == 0) {
            return null;
        }
        if (answerKeys.length == 1) {
            return answerKeys[0].getAnswerOptionKeys();
        }
        for (AnswerSetKey answerSetKey : answerKeys) {
            if (answerSetKey != null && answerSetKey.getExamSet() == examSet) {
                return answerSetKey.getAnswerOptionKeys();
            }
        }
        return null;
    }

    /**
     * The key with this question number: first at its place in the list (question q at q - 1),
     * else anywhere in the list.
     */
    public static AnswerOptionKey findKey(ArrayList<AnswerOptionKey> keys, int questionNumber) {
        if (keys == null) {
            return null;
        }
        int index = questionNumber - 1;
        if (index >= 0 && index < keys.size() && keys.get(index) != null && keys.get(index).getQuestionNumber() == questionNumber) {
            return keys.get(index);
        }
        for (AnswerOptionKey key : keys) {
            if (key != null && key.getQuestionNumber() == questionNumber) {
                return key;
            }
        }
        return null;
    }

    private static InvalidQuestionSet getInvalidQuestionSet(SheetTemplate2 template, int examSet) {
        InvalidQuestionSet[] sets = template.getInvalidQuestionSets();
        if (sets == null || sets.length == 0) {
            return null;
        }
        if (sets.length == 1 && (template.getAnswerKeys() == null || template.getAnswerKeys().length <= 1)) {
            return sets[0];
        }
        for (InvalidQuestionSet set : sets) {
            if (set != null && set.getExamSet() == examSet) {
                return set;
            }
        }
        return null;
    }

    private static boolean isInvalid(InvalidQuestionSet set, int questionNumber) {
        if (set == null || set.getInvalidQuestions() == null) {
            return false;
        }
        for (int q : set.getInvalidQuestions()) {
            if (q == questionNumber) {
                return true;
            }
        }
        return false;
    }

    private static PartialAnswerOptionKey findPartial(AnswerOptionKey key, boolean[] markedValues) {
        if (key.getPartialAnswerOptionKeys() == null) {
            return null;
        }
        for (PartialAnswerOptionKey partial : key.getPartialAnswerOptionKeys()) {
            if (partial != null && Arrays.equals(partial.getMarkedValues(), markedValues)) {
                return partial;
            }
        }
        return null;
    }

    private static Section2 getSection(SheetTemplate2 template, int subjectId, int sectionId) {
        Subject2[] subjects = template.getTemplateParams().getSubjects();
        if (subjects == null || subjectId < 0 || subjectId >= subjects.length) {
            return null;
        }
        Section2[] sections = subjects[subjectId].getSections();
        if (sections == null || sectionId < 0 || sectionId >= sections.length) {
            return null;
        }
        return sections[sectionId];
    }

    public static boolean anyMarked(boolean[] values) {
        if (values == null) {
            return false;
        }
        for (boolean value : values) {
            if (value) {
                return true;
            }
        }
        return false;
    }

    /**
     * The number marked in a decimal question's bubbles: bubble row * digits + column, with the
     * point as row 0 when decimals are allowed and the minus sign as the last bubble. Each column
     * gives its one marked row, a blank column is skipped, e.g. "1", "." and "5" read 1.5. Null
     * when a column has two marks or the marks form no number.
     */
    public static Double readDecimal(boolean[] marked, DecimalOptionPayload payload) {
        if (marked == null || payload == null || payload.digits <= 0) {
            return null;
        }
        int rows = payload.decimalAllowed ? 11 : 10;
        StringBuilder text = new StringBuilder();
        for (int col = 0; col < payload.digits; col++) {
            int markedRow = -1;
            for (int row = 0; row < rows; row++) {
                int index = row * payload.digits + col;
                if (index < marked.length && marked[index]) {
                    if (markedRow >= 0) {
                        return null;
                    }
                    markedRow = row;
                }
            }
            if (markedRow < 0) {
                continue;
            }
            if (payload.decimalAllowed) {
                text.append(markedRow == 0 ? "." : String.valueOf(markedRow - 1));
            } else {
                text.append(markedRow);
            }
        }
        if (text.length() == 0) {
            return null;
        }
        try {
            double value = Double.parseDouble(text.toString());
            int signIndex = rows * payload.digits;
            if (payload.hasNegetive && signIndex < marked.length && marked[signIndex]) {
                value = -value;
            }
            return value;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static double[][] sectionGrid(SheetTemplate2 template) {
        Subject2[] subjects = template.getTemplateParams().getSubjects();
        double[][] grid = new double[subjects.length][];
        for (int i = 0; i < subjects.length; i++) {
            grid[i] = new double[subjects[i].getSections().length];
        }
        return grid;
    }

    private static int[][] countBySection(ResultItem resultItem, SheetTemplate2 template, AnswerValue.MarkedState state) {
        Subject2[] subjects = template.getTemplateParams().getSubjects();
        int[][] counts = new int[subjects.length][];
        for (int i = 0; i < subjects.length; i++) {
            counts[i] = new int[subjects[i].getSections().length];
        }
        for (AnswerValue answerValue : resultItem.getAnswerValues()) {
            int subject = answerValue.getSubjectId();
            int section = answerValue.getSectionId();
            if (answerValue.getMarkedState() == state && subject >= 0 && subject < counts.length && section >= 0 && section < counts[subject].length) {
                counts[subject][section]++;
            }
        }
        return counts;
    }

    public static int[][] countCorrectBySection(ResultItem resultItem, SheetTemplate2 template) {
        return countBySection(resultItem, template, AnswerValue.MarkedState.CORRECT);
    }

    public static int[][] countIncorrectBySection(ResultItem resultItem, SheetTemplate2 template) {
        return countBySection(resultItem, template, AnswerValue.MarkedState.INCORRECT);
    }

    /**
     * Questions in the section times its positive marks, e.g. 10 questions of 4 marks give 40.
     */
    public static double[][] maxMarksBySection(SheetTemplate2 template) {
        Subject2[] subjects = template.getTemplateParams().getSubjects();
        double[][] max = sectionGrid(template);
        for (int i = 0; i < subjects.length; i++) {
            for (int j = 0; j < max[i].length; j++) {
                Section2 section = subjects[i].getSections()[j];
                max[i][j] = section.getNoOfQue() * section.getPositiveMark();
            }
        }
        return max;
    }

    public static int[] rowSumsInt(int[][] grid) {
        int[] sums = new int[grid.length];
        for (int i = 0; i < grid.length; i++) {
            sums[i] = sumInts(grid[i]);
        }
        return sums;
    }

    public static double[] rowSums(double[][] grid) {
        double[] sums = new double[grid.length];
        for (int i = 0; i < grid.length; i++) {
            sums[i] = sumOf(grid[i]);
        }
        return sums;
    }

    /**
     * 100 * marks / maximum per cell; a cell whose maximum is 0 gives 0.
     */
    public static double[][] percentagesGrid(double[][] marks, double[][] max) {
        double[][] percentages = new double[marks.length][];
        for (int i = 0; i < marks.length; i++) {
            percentages[i] = percentages(marks[i], max[i]);
        }
        return percentages;
    }

    public static double[] percentages(double[] marks, double[] max) {
        double[] percentages = new double[marks.length];
        for (int i = 0; i < marks.length; i++) {
            percentages[i] = max[i] == 0 ? 0 : 100 * marks[i] / max[i];
        }
        return percentages;
    }

    public static double sumOf(double[] values) {
        double sum = 0;
        for (double value : values) {
            sum += value;
        }
        return sum;
    }

    public static int sumInts(int[] values) {
        int sum = 0;
        for (int value : values) {
            sum += value;
        }
        return sum;
    }

    /**
     * The grade of the level with the highest minimum at or below the marks, so the bounds are
     * inclusive at the bottom: with A from 80 and B from 60 to 79, 80 is A and 79.5 is B. Null when
     * the marks lie below every level.
     */
    public static String findGrade(double marks, GradeLevel[] gradeLevels) {
        GradeLevel found = null;
        for (GradeLevel level : gradeLevels) {
            if (level != null && marks >= level.getMinMarks() && (found == null || level.getMinMarks() > found.getMinMarks())) {
                found = level;
            }
        }
        return found != null ? found.getValue() : null;
    }

    /**
     * Rounds half up to three decimals, e.g. 2.3456 gives 2.346.
     */
    public static double roundToThousandths(double value) {
        return Math.round(value * 1000.0) / 1000.0;
    }
}
