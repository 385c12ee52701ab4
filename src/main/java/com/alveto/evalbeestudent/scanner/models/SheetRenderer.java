/*
 * Turns a SheetTemplate2 into drawable pages and paints scoring results over scanned ones. getUnit
 * fixes the pixel size of one grid unit, and getPageDimension places the markers from the column
 * widths and header height. renderBitmap feeds that dimension to a BubblePointCalculator, so
 * markers, bubbles and labels share one coordinate system. drawHeader runs twice: once with a null
 * canvas to count header rows for layout, then with a canvas to paint them. drawMarkers instead
 * takes a dimension measured from a photo, looks up keys through SheetScoring and paints coloured
 * dots on a copy of the photo. No state is kept between calls.
 */
package com.alveto.evalbeestudent.scanner.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.ArrayList;

import unnamed.SheetScoring;

/**
 * Draws the pages of a sheet template and the marks of a result on a scanned page. A blank page is
 * drawn where BubblePointCalculator places each bubble for the undistorted page that
 * getPageDimension describes, so a photo of it can be read back with the same calculator.
 */
public class SheetRenderer {

    /**
     * The ink colour is used for markers and text, the two greys for bubble outlines and their
     * labels, and the four mark colours by drawMarkers.
     */
    private static final int INK = Color.BLACK;
    private static final int BUBBLE_LINE = Color.rgb(80, 80, 80);
    private static final int BUBBLE_TEXT = Color.rgb(150, 150, 150);
    private static final int MARK_CORRECT = Color.rgb(46, 160, 67);
    private static final int MARK_WRONG = Color.rgb(220, 50, 47);
    private static final int MARK_PARTIAL = Color.rgb(245, 140, 0);
    private static final int MARK_OTHER = Color.rgb(30, 100, 220);

    /**
     * Pixels per grid unit on a drawn page: the template's own, doubled (and more) until it is at
     * least 30, so that the labels stay legible.
     */
    public int getUnit(SheetTemplate2 template) {
        // A pixelsInUnit of zero or less counts as 1, so the loop still ends. For example, 12
        // needs scale 3 and gives 36, while 40 keeps scale 1.
        int unit = Math.max(1, template.getPixelsInUnit());
        int scale = 1;
        while (unit * scale < 30) {
            scale++;
        }
        return unit * scale;
    }

    /**
     * Exact integer division, since the unit is a whole multiple of this divisor. For example,
     * unit 36 from 12 pixels gives scale 3. It scales the template's own pixel sizes: width,
     * height and marker width.
     */
    private int getScale(SheetTemplate2 template) {
        return getUnit(template) / Math.max(1, template.getPixelsInUnit());
    }

    /**
     * The markers and bubble size of page pageIndex as renderBitmap draws it: one marker at each
     * column boundary every five rows, half a unit inside the template's area. The page has a
     * margin of one unit all round, and the first page the header band above the grid.
     */
    public SheetDimension getPageDimension(SheetTemplate2 template, int pageIndex) {
        double unit = getUnit(template);
        // Counted in units: one for the page margin plus the header rows, so every marker row sits
        // below the header band.
        double top = 1 + getHeaderRows(template, pageIndex);
        int[] widths = template.getColumnWidthInBubbles(pageIndex);
        // For example, 21 grid rows give (21 - 1) / 5 + 1 = 5 marker rows, placed five units
        // apart.
        int markerRows = (template.getRows(pageIndex) - 1) / 5 + 1;
        // One marker per column boundary, so n columns give n + 1 markers in each marker row.
        Point2Double[][] markers = new Point2Double[markerRows][widths.length + 1];
        for (int m = 0; m < markerRows; m++) {
            // x is in units from the template's left edge; the 1 + below adds the page margin. For
            // example, widths {4, 5} put markers at 1.5, 5.5 and 10.5 units.
            double x = 0.5;
            for (int c = 0; c <= widths.length; c++) {
                markers[m][c] = new Point2Double((1 + x) * unit, (top + 0.5 + 5 * m) * unit);
                // The last boundary has no column after it, so x stays put and widths is never
                // read past its end.
                if (c < widths.length) {
                    x += widths[c];
                }
            }
        }
        // The bubble diameter is three quarters of a unit. The predicted list is empty because
        // every marker here is placed exactly.
        return new SheetDimension(markers, 0.75 * unit, new ArrayList<Point2Integer>());
    }

    /**
     * Grid units the header band takes above the grid: on the first page, a row for the title,
     * the rows of labels, a row for the instruction and the profile's emptyHeight; else none.
     */
    public int getHeaderRows(SheetTemplate2 template, int pageIndex) {
        // Only the first page gets a header, and only when the template defines a header profile.
        if (pageIndex != 0 || template.getHeaderProfile() == null) {
            return 0;
        }
        // With a null canvas drawHeader only counts lines. A negative emptyHeight adds nothing.
        return drawHeader(null, template, getUnit(template)) + Math.max(0, template.getHeaderProfile().getEmptyHeight());
    }

    /**
     * A blank page: markers, every block of the page with its bubbles and labels, the sheet labels
     * and, on the first page, the header.
     */
    public Bitmap renderBitmap(Context context, SheetTemplate2 template, int pageIndex) {
        int unit = getUnit(template);
        // Template pixels times the scale, plus a one-unit margin on each side; the height also
        // adds the header rows. For example, a 300 by 500 template at scale 3 and unit 36 with 2
        // header rows gives 972 by 1644 pixels.
        int width = template.getTemplatePixelWidth(pageIndex) * getScale(template) + 2 * unit;
        int height = template.getTemplatePixelHeight(pageIndex) * getScale(template) + (2 + getHeaderRows(template, pageIndex)) * unit;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new ARGB_8888 bitmap starts transparent, so the page is filled white first.
        canvas.drawColor(Color.WHITE);

        SheetDimension dimension = getPageDimension(template, pageIndex);
        // The calculator reads the same dimension the markers are drawn from, so bubbles land
        // where a reader using that dimension expects them.
        BubblePointCalculator calculator = new BubblePointCalculator(dimension);
        int[] widths = template.getColumnWidthInBubbles(pageIndex);

        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        fill.setColor(INK);
        fill.setStyle(Paint.Style.FILL);
        // The template's marker width is scaled up, or 0.6 unit is used when it is not positive.
        // It is halved so each square is centred on its marker point.
        float markerHalf = (template.getMarkerWidth() > 0 ? template.getMarkerWidth() * getScale(template) : 0.6f * unit) / 2f;
        for (Point2Double[] row : dimension.sheetMarkers) {
            for (Point2Double p : row) {
                canvas.drawRect((float) p.x - markerHalf, (float) p.y - markerHalf, (float) p.x + markerHalf, (float) p.y + markerHalf, fill);
            }
        }

        if (getHeaderRows(template, pageIndex) > 0) {
            drawHeader(canvas, template, unit);
        }

        LabelProfile labels = template.getLabelProfile();
        // A new list, so that appending the exam-set block leaves the template's own list
        // unchanged.
        ArrayList<AnswerOption> options = new ArrayList<>();
        if (template.getAnswerOptions() != null) {
            options.addAll(template.getAnswerOptions());
        }
        // The exam-set block is drawn only when the exam has more than one set.
        if (template.getExamSetOption() != null && template.getTemplateParams().getExamSets() > 1) {
            options.add(template.getExamSetOption());
        }
        for (AnswerOption option : options) {
            // Null entries and blocks belonging to other pages are skipped.
            if (option == null || option.pageIndex != pageIndex) {
                continue;
            }
            drawOption(canvas, template, calculator, widths, option, labels, unit);
        }

        if (template.getSheetLabels() != null) {
            for (SheetLabel sheetLabel : template.getSheetLabels()) {
                if (sheetLabel != null && sheetLabel.pageIndex == pageIndex && sheetLabel.text != null) {
                    // The label starts 0.6 unit right of the first point getCellMarkers returns
                    // for its cell and is centred on that point's height.
                    Point2Double left = calculator.getCellMarkers(new Point2Integer(sheetLabel.column, sheetLabel.row))[0];
                    drawText(canvas, sheetLabel.text, (float) (left.x + 0.6 * unit), (float) left.y, 0.5f * unit, INK, Paint.Align.LEFT, true);
                }
            }
        }
        return bitmap;
    }

    private void drawOption(Canvas canvas, SheetTemplate2 template, BubblePointCalculator calculator, int[] widths,
                            AnswerOption option, LabelProfile labels, int unit) {
        // The diameter comes from the dimension the calculator was built with.
        double bubble = calculator.getSheetDimension().getBubbleSize();
        Point2Double[] cell = calculator.getCellMarkers(new Point2Integer(option.column, option.row));
        // Question numbers end 1.3 units right of the cell's first point, aligned on its row.
        float numberX = (float) (cell[0].x + 1.3 * unit);
        float headerY = (float) cell[0].y;
        String number = String.valueOf(option.questionNumber);
        Point2Double[] points;
        switch (option.type) {
            case ID_BLOCK: {
                int digits = template.getTemplateParams().getRollDigits();
                // option.column is 1-based, hence column - 1 into widths; the same holds wherever
                // widths is indexed.
                int width = widths[option.column - 1];
                Point2Double[][] grid = calculator.buildPointGrid(new Point2Integer(option.column, option.row), digits, width);
                // The boxes come from the row after the block's top cell, while the bubble grid
                // starts at the top cell itself.
                Point2Double[] boxes = calculator.getOptionBubbles(new Point2Integer(option.column, option.row + 1), digits, width);
                Paint box = strokePaint(BUBBLE_LINE, unit);
                for (Point2Double p : boxes) {
                    float h = (float) (0.45 * unit);
                    canvas.drawRect((float) p.x - h, (float) p.y - h, (float) p.x + h, (float) p.y + h, box);
                }
                for (int r = 0; r < grid.length; r++) {
                    for (Point2Double p : grid[r]) {
                        // Row labels start at subIndex and wrap after 9. For example, with
                        // subIndex 1, row 0 reads 1 and row 9 reads 0.
                        drawBubble(canvas, p, bubble, String.valueOf((r + option.subIndex) % 10), unit);
                    }
                }
                return;
            }
            case EXAMSET_BLOCK: {
                points = calculator.getOptionPoints(option, widths);
                String[] setLabels = labels.getExamSetLabels();
                for (int i = 0; i < points.length; i++) {
                    // Sets beyond the profile's label list fall back to their 1-based index.
                    drawBubble(canvas, points[i], bubble, i < setLabels.length ? setLabels[i] : String.valueOf(i + 1), unit);
                }
                return;
            }
            // A subjective question has no bubbles, so only its number is drawn.
            case SUBJECTIVE:
                drawText(canvas, number, numberX, headerY, 0.5f * unit, INK, Paint.Align.RIGHT, true);
                return;
            case TRUEORFALSE:
                drawText(canvas, number, numberX, headerY, 0.5f * unit, INK, Paint.Align.RIGHT, true);
                points = calculator.getOptionPoints(option, widths);
                drawBubbles(canvas, points, bubble, labels.getTrueOrFalseLabel(), unit);
                return;
            case MATRIX: {
                drawText(canvas, number, numberX, headerY, 0.5f * unit, INK, Paint.Align.RIGHT, true);
                points = calculator.getOptionPoints(option, widths);
                MatrixOptionPayload matrix = unnamed.BitmapConverter.toMatrixPayload(option.payload);
                // When toMatrixPayload gives null, 4 rows of 5 bubbles are assumed.
                int primary = matrix != null ? matrix.primaryOptions : 4;
                int secondary = matrix != null ? matrix.secondaryOptions : 5;
                String[] primaryLabels = labels.getMatrixPrimary();
                String[] secondaryLabels = labels.getMatrixSecondary();
                for (int i = 0; i < primary; i++) {
                    // Primary row i lies on grid row row + 1 + i, below the row that holds the
                    // question number.
                    Point2Double rowLeft = calculator.getCellMarkers(new Point2Integer(option.column, option.row + 1 + i))[0];
                    drawText(canvas, label(primaryLabels, i), numberX, (float) rowLeft.y, 0.45f * unit, INK, Paint.Align.RIGHT, false);
                    for (int j = 0; j < secondary; j++) {
                        // Points run row by row, so primary i and secondary j sit at index i *
                        // secondary + j. For example, in a 4 by 5 matrix, zero-based row 2 and
                        // column 3 is index 13.
                        drawBubble(canvas, points[i * secondary + j], bubble, label(secondaryLabels, j), unit);
                    }
                }
                return;
            }
            case NUMARICAL: {
                points = calculator.getOptionPoints(option, widths);
                NumericalOptionPayload numerical = unnamed.BitmapConverter.toNumericalPayload(option.payload);
                String[] digitsLabels = labels.getNumericalOptionLabels();
                // A null payload is drawn like a single digit column with no minus.
                if (numerical == null || (numerical.digits <= 1 && !numerical.hasNegetive)) {
                    // One bubble a row, so the number sits above its column.
                    drawText(canvas, number, (float) points[0].x, headerY, 0.45f * unit, INK, Paint.Align.CENTER, true);
                    for (int i = 0; i < points.length; i++) {
                        drawBubble(canvas, points[i], bubble, label(digitsLabels, i), unit);
                    }
                } else {
                    drawText(canvas, number, numberX, headerY, 0.5f * unit, INK, Paint.Align.RIGHT, true);
                    // Ten digit rows, each with one bubble per digit column, at index i * digits +
                    // j. For example, with 3 digits, digit 7 in column 2 is index 23.
                    for (int i = 0; i < 10; i++) {
                        for (int j = 0; j < numerical.digits; j++) {
                            drawBubble(canvas, points[i * numerical.digits + j], bubble, label(digitsLabels, i), unit);
                        }
                    }
                    if (numerical.hasNegetive) {
                        // The minus bubble is the last point, after all the digit bubbles.
                        drawBubble(canvas, points[points.length - 1], bubble, "-", unit);
                    }
                }
                return;
            }
            case DECIMAL: {
                points = calculator.getOptionPoints(option, widths);
                DecimalOptionPayload decimal = unnamed.BitmapConverter.toDecimalPayload(option.payload);
                // At subIndex 0 the number goes left of the block, as for other types. Otherwise
                // it is centred over bubble subIndex * 4 of the block's first row.
                float x = option.subIndex == 0 ? numberX
                        : (float) calculator.getOptionBubbles(new Point2Integer(option.column, option.row), option.subIndex * 4, widths[option.column - 1])[option.subIndex * 4 - 1].x;
                drawText(canvas, number, x, headerY, 0.5f * unit, INK, option.subIndex == 0 ? Paint.Align.RIGHT : Paint.Align.CENTER, true);
                String[] digitsLabels = labels.getNumericalOptionLabels();
                // Allowing a decimal adds a point row at the top and moves the digits down one
                // row.
                int rows = decimal.decimalAllowed ? 11 : 10;
                for (int i = 0; i < rows; i++) {
                    // For example, with a decimal allowed, row 0 reads "." and row 1 reads the
                    // first digit label.
                    String text = decimal.decimalAllowed ? (i == 0 ? "." : label(digitsLabels, i - 1)) : label(digitsLabels, i);
                    for (int j = 0; j < decimal.digits; j++) {
                        drawBubble(canvas, points[i * decimal.digits + j], bubble, text, unit);
                    }
                }
                if (decimal.hasNegetive) {
                    drawBubble(canvas, points[points.length - 1], bubble, "-", unit);
                }
                return;
            }
            default:
                drawText(canvas, number, numberX, headerY, 0.5f * unit, INK, Paint.Align.RIGHT, true);
                points = calculator.getOptionPoints(option, widths);
                // A null point array leaves just the question number on the page.
                if (points != null) {
                    drawBubbles(canvas, points, bubble, labels.getOptionLabels(option.type), unit);
                }
        }
    }

    /**
     * The header band of the first page, one unit below the page's top: the title, the labels
     * with a line to write on (a quarter, a third, half or all of the width by size), then the
     * instruction. With a null canvas it only counts the rows.
     */
    private int drawHeader(Canvas canvas, SheetTemplate2 template, int unit) {
        HeaderProfile header = template.getHeaderProfile();
        int[] widths = template.getColumnWidthInBubbles(0);
        // The edges match the grid: the margin plus the half-unit marker offset, spanning the
        // summed column widths of the first page.
        float left = 1.5f * unit;
        float right = (1.5f + SheetScoring.sumInts(widths)) * unit;
        // row counts header lines; line n is centred 1.5 + n units from the top.
        int row = 0;
        if (header.getTitle() != null) {
            if (canvas != null) {
                drawText(canvas, header.getTitle(), (left + right) / 2, (1.5f + row) * unit, 0.7f * unit, INK, Paint.Align.CENTER, true);
            }
            row++;
        }
        if (header.getLabels() != null && header.getLabels().size() > 0) {
            float x = left;
            Paint line = strokePaint(INK, unit);
            for (HeaderLabel label : header.getLabels()) {
                float share = label.size == HeaderLabel.Size.SMALL ? 0.25f : label.size == HeaderLabel.Size.MEDIUM ? 1f / 3f
                        : label.size == HeaderLabel.Size.LARGE ? 0.5f : 1f;
                float w = share * (right - left);
                // A label that would overrun the right edge starts a new line, unless it is
                // already first on its line. The one pixel of slack keeps shares that add up to
                // the full width, such as three MEDIUM thirds, on one line despite float rounding.
                // For example, two thirds followed by a LARGE half wraps the half.
                if (x > left && x + w > right + 1) {
                    x = left;
                    row++;
                }
                if (canvas != null) {
                    float y = (1.5f + row) * unit;
                    drawText(canvas, label.label + ":", x, y, 0.45f * unit, INK, Paint.Align.LEFT, false);
                    // The writing line stops 0.3 unit short of the share, leaving a gap before the
                    // next label.
                    canvas.drawLine(x, y + 0.35f * unit, x + w - 0.3f * unit, y + 0.35f * unit, line);
                }
                x += w;
            }
            // Closes the last line of labels.
            row++;
        }
        if (header.getInstruction() != null) {
            if (canvas != null) {
                drawText(canvas, header.getInstruction(), left, (1.5f + row) * unit, 0.4f * unit, INK, Paint.Align.LEFT, false);
            }
            row++;
        }
        // Both passes take the same branches, so the count getHeaderRows uses matches what is
        // painted.
        return row;
    }

    /**
     * Marks of a result on a scanned page, on a copy of the page: each marked bubble filled green
     * when the answer is correct, orange when partly, red when wrong and blue otherwise; a key
     * bubble that was not marked is ringed green; the roll number and exam set in blue.
     */
    public Bitmap drawMarkers(Bitmap page, SheetTemplate2 template, ResultItem resultItem, SheetDimension dimension, long rollNo, int pageIndex) {
        // Drawing on a mutable copy leaves the caller's page unchanged.
        Bitmap output = page.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(output);
        BubblePointCalculator calculator = new BubblePointCalculator(dimension);
        int[] widths = template.getColumnWidthInBubbles(pageIndex);
        // At least 2 pixels, so a tiny measured bubble still shows a dot.
        float radius = (float) Math.max(2, dimension.getBubbleSize() / 2);
        ArrayList<AnswerOption> options = template.getAnswerOptions();
        // Keys for the exam set read for this result.
        ArrayList<AnswerOptionKey> keys = SheetScoring.getAnswerOptionKeys(template, resultItem.getExamSet());

        for (AnswerValue answerValue : resultItem.getAnswerValues()) {
            int q = answerValue.getQuestionNumber();
            // Question numbers index the template's option list. Out-of-range numbers, null
            // options and options on other pages are skipped.
            if (options == null || q < 0 || q >= options.size() || options.get(q) == null || options.get(q).pageIndex != pageIndex) {
                continue;
            }
            // A failure on one question is printed and skipped so the remaining questions still
            // draw.
            try {
                Point2Double[] points = calculator.getOptionPoints(options.get(q), widths);
                if (points == null) {
                    continue;
                }
                int color = MARK_OTHER;
                if (answerValue.getMarkedState() == AnswerValue.MarkedState.CORRECT) {
                    color = MARK_CORRECT;
                } else if (answerValue.getMarkedState() == AnswerValue.MarkedState.INCORRECT) {
                    color = MARK_WRONG;
                } else if (answerValue.getMarkedState() == AnswerValue.MarkedState.PARTIAL_CORRECT) {
                    color = MARK_PARTIAL;
                }
                boolean[] marked = answerValue.getMarkedValues();
                AnswerOptionKey key = SheetScoring.findKey(keys, q);
                // A key carrying a markedPayload, such as a decimal range, is judged by value, so
                // no bubbles are ringed for it.
                boolean[] keyMarked = key != null && key.getMarkedPayload() == null ? key.getMarkedValues() : null;
                for (int i = 0; i < points.length; i++) {
                    boolean isMarked = marked != null && i < marked.length && marked[i];
                    boolean isKey = keyMarked != null && i < keyMarked.length && keyMarked[i];
                    // A marked bubble takes precedence; a key bubble is ringed only when it was
                    // left empty.
                    if (isMarked) {
                        drawDot(canvas, points[i], radius, color);
                    } else if (isKey) {
                        // strokePaint divides by 16, so the ring is a quarter of the radius wide,
                        // never under 1 pixel.
                        canvas.drawCircle((float) points[i].x, (float) points[i].y, radius, strokePaint(MARK_CORRECT, radius * 4));
                    }
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        try {
            // The roll block is looked for only at index 0 of the option list.
            AnswerOption idBlock = options != null && options.size() > 0 ? options.get(0) : null;
            if (idBlock != null && idBlock.type == AnswerOption.AnswerOptionType.ID_BLOCK && idBlock.pageIndex == pageIndex) {
                Point2Double[] rollPoints = calculator.getRollPoints(rollNo, new Point2Integer(idBlock.column, idBlock.row),
                        template.getTemplateParams().getRollDigits(), widths[idBlock.column - 1], idBlock.subIndex);
                for (Point2Double p : rollPoints) {
                    drawDot(canvas, p, radius, MARK_OTHER);
                }
            }
            AnswerOption examSetOption = template.getExamSetOption();
            int examSet = resultItem.getExamSet();
            if (examSetOption != null && examSetOption.pageIndex == pageIndex && template.getTemplateParams().getExamSets() > 1
                    && examSet >= 1 && examSet <= examSetOption.subIndex) {
                drawDot(canvas, calculator.getOptionPoints(examSetOption, widths)[examSet - 1], radius, MARK_OTHER);
            }
        } catch (RuntimeException e) {
            // A failure here is printed and skipped, so the question marks drawn above are still
            // returned.
            e.printStackTrace();
        }
        return output;
    }

    private void drawDot(Canvas canvas, Point2Double p, float radius, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        // An alpha of 170 out of 255 leaves the bubble underneath partly visible.
        paint.setAlpha(170);
        canvas.drawCircle((float) p.x, (float) p.y, radius, paint);
    }

    private void drawBubbles(Canvas canvas, Point2Double[] points, double bubble, String[] labels, int unit) {
        for (int i = 0; i < points.length; i++) {
            drawBubble(canvas, points[i], bubble, label(labels, i), unit);
        }
    }

    private void drawBubble(Canvas canvas, Point2Double p, double bubble, String text, int unit) {
        float r = (float) (bubble / 2);
        // The outline uses the unit-based stroke width, and the label is drawn in light grey at
        // the bubble's centre.
        canvas.drawOval(new RectF((float) p.x - r, (float) p.y - r, (float) p.x + r, (float) p.y + r), strokePaint(BUBBLE_LINE, unit));
        drawText(canvas, text, (float) p.x, (float) p.y, 0.42f * unit, BUBBLE_TEXT, Paint.Align.CENTER, false);
    }

    private Paint strokePaint(int color, float unit) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        // The stroke width is a sixteenth of the unit, so a unit of 36 gives 2.25 pixels; it is
        // never under 1 pixel.
        paint.setStrokeWidth(Math.max(1f, unit / 16f));
        return paint;
    }

    /**
     * Text centred vertically on y.
     */
    private void drawText(Canvas canvas, String text, float x, float y, float size, int color, Paint.Align align, boolean bold) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(align);
        paint.setFakeBoldText(bold);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // ascent is negative and descent positive, so shifting the baseline by half their sum puts
        // the middle of the glyphs on y.
        canvas.drawText(text, x, y - (metrics.ascent + metrics.descent) / 2, paint);
    }

    private static String label(String[] labels, int index) {
        // A missing or short array falls back to the 1-based index. For example, index 10 with ten
        // labels gives "11".
        return labels != null && index < labels.length ? labels[index] : String.valueOf(index + 1);
    }
}
