/*
 * Sorts answers and turns marked answers and answer keys into display text. formatMarkedAnswer and
 * formatAnswerKey both end in format, which picks a layout by option type. Decimals are read
 * through SheetScoring.readDecimal, numericals go column by column through formatNumerical, and
 * matrices go row by row. Every other type joins its marked options' labels. Labels come from the
 * LabelProfile, and any index past its array falls back to the 1-based index. All methods are
 * static and keep no state.
 */
package unnamed;

import com.alveto.evalbeestudent.scanner.models.AnswerOption;
import com.alveto.evalbeestudent.scanner.models.AnswerOptionKey;
import com.alveto.evalbeestudent.scanner.models.AnswerValue;
import com.alveto.evalbeestudent.scanner.models.DecimalOptionPayload;
import com.alveto.evalbeestudent.scanner.models.DecimalRange;
import com.alveto.evalbeestudent.scanner.models.LabelProfile;
import com.alveto.evalbeestudent.scanner.models.MatrixOptionPayload;
import com.alveto.evalbeestudent.scanner.models.NumericalOptionPayload;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Orders answers and writes marked bubbles as text, e.g. "A,C", "T", "1:P,Q" or "-2.5".
 */
public class AnswerSorter {

    /**
     * A copy, so changing it leaves the source alone. Null gives an empty array.
     */
    public static boolean[] copyOf(boolean[] values) {
        if (values == null) {
            return new boolean[0];
        }
        return values.clone();
    }

    /**
     * Sorts in place by question number.
     */
    public static void sort(ArrayList<AnswerValue> answerValues) {
        // Collections.sort is stable, so answers with equal question numbers keep their relative
        // order.
        Collections.sort(answerValues, new Comparator<AnswerValue>() {
            @Override
            public int compare(AnswerValue a, AnswerValue b) {
                // Integer.compare avoids the overflow that subtracting the two numbers could
                // cause.
                return Integer.compare(a.getQuestionNumber(), b.getQuestionNumber());
            }
        });
    }

    public static String formatMarkedAnswer(AnswerValue answerValue, LabelProfile profile) {
        return format(answerValue.getType(), answerValue.getMarkedValues(), answerValue.getPayload(), profile);
    }

    /**
     * A decimal key with a range reads "lower - upper", or one number when both bounds are equal.
     */
    public static String formatAnswerKey(AnswerOptionKey key, LabelProfile profile) {
        if (key == null) {
            return "";
        }
        // For a decimal key the payload range is tried first; if parsing throws, it falls through
        // to formatting the key's marked bubbles.
        if (key.getType() == AnswerOption.AnswerOptionType.DECIMAL && key.getMarkedPayload() != null) {
            try {
                DecimalRange range = new Gson().fromJson(key.getMarkedPayload(), DecimalRange.class);
                // Exact double equality: lower 2.5, upper 2.5 gives "2.5"; lower 1, upper 3 gives
                // "1 - 3".
                if (range.lower == range.upper) {
                    return number(range.lower);
                }
                return number(range.lower) + " - " + number(range.upper);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return format(key.getType(), key.getMarkedValues(), key.getPayload(), profile);
    }

    private static String format(AnswerOption.AnswerOptionType type, boolean[] marked, String payload, LabelProfile profile) {
        // An answer with no bubble marked formats as an empty string, whatever its type.
        if (type == null || marked == null || !SheetScoring.anyMarked(marked)) {
            return "";
        }
        switch (type) {
            case DECIMAL: {
                Double value = SheetScoring.readDecimal(marked, BitmapConverter.toDecimalPayload(payload));
                // "?" marks bubbles that readDecimal could not turn into a number.
                return value != null ? number(value) : "?";
            }
            case NUMARICAL:
                return formatNumerical(marked, BitmapConverter.toNumericalPayload(payload), profile);
            case MATRIX: {
                MatrixOptionPayload matrix = BitmapConverter.toMatrixPayload(payload);
                // Without a matrix payload the grid is taken as 4 rows of 5 cells.
                int primary = matrix != null ? matrix.primaryOptions : 4;
                int secondary = matrix != null ? matrix.secondaryOptions : 5;
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < primary; i++) {
                    StringBuilder row = new StringBuilder();
                    for (int j = 0; j < secondary; j++) {
                        // Cells are stored row by row: with 5 secondary options, row 1 column 2 is
                        // index 7. Output looks like "1:P,Q 3:R", and rows with no mark are left
                        // out.
                        int index = i * secondary + j;
                        // The length check lets a marked array shorter than the grid pass without
                        // an index error.
                        if (index < marked.length && marked[index]) {
                            append(row, label(profile.getMatrixSecondary(), j), ",");
                        }
                    }
                    if (row.length() > 0) {
                        append(text, label(profile.getMatrixPrimary(), i) + ":" + row, " ");
                    }
                }
                return text.toString();
            }
            default: {
                String[] labels = profile.getOptionLabels(type);
                StringBuilder text = new StringBuilder();
                for (int i = 0; i < marked.length; i++) {
                    if (marked[i]) {
                        append(text, label(labels, i), ",");
                    }
                }
                return text.toString();
            }
        }
    }

    /**
     * One digit: the marked value. Several digits: each digit column's marked value, the sign
     * first.
     */
    private static String formatNumerical(boolean[] marked, NumericalOptionPayload payload, LabelProfile profile) {
        String[] labels = profile.getNumericalOptionLabels();
        // Missing payload or a digit count of zero or less is treated as one digit column.
        int digits = payload != null && payload.digits > 0 ? payload.digits : 1;
        StringBuilder text = new StringBuilder();
        // The minus bubble sits right after the 10-by-digits grid, e.g. index 20 for two digits.
        if (payload != null && payload.hasNegetive && marked.length > 10 * digits && marked[10 * digits]) {
            text.append("-");
        }
        for (int col = 0; col < digits; col++) {
            StringBuilder column = new StringBuilder();
            for (int row = 0; row < 10; row++) {
                // Digit value row, column col is at row * digits + col: with 3 digits, value 4 in
                // column 1 is index 13. Several marks in one column join with "/", and an unmarked
                // column adds nothing.
                int index = row * digits + col;
                if (index < marked.length && marked[index]) {
                    append(column, label(labels, row), "/");
                }
            }
            text.append(column);
        }
        return text.toString();
    }

    private static void append(StringBuilder text, String part, String separator) {
        // The separator goes only between parts, never before the first.
        if (text.length() > 0) {
            text.append(separator);
        }
        text.append(part);
    }

    private static String label(String[] labels, int index) {
        // With 4 labels, index 5 falls back to "6".
        return index < labels.length ? labels[index] : String.valueOf(index + 1);
    }

    private static String number(double value) {
        // Whole values drop the ".0": 3.0 prints "3", 2.5 prints "2.5".
        if (value == Math.rint(value)) {
            return String.valueOf((long) value);
        }
        return String.valueOf(value);
    }
}
