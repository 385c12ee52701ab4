/*
 * Turns template grid cells into image points for bubbles by interpolating between the detected
 * sheet markers held in sheetDimension. getCellMarkers picks the four markers around a cell, and
 * interpolateEdges turns them into two edge points for the cell's row. getOptionBubbles spaces
 * bubble points along that edge pair. getOptionPoints builds the bubble layout for each answer
 * type from such rows, buildPointGrid stacks ten rows for roll digits, and getRollPoints picks one
 * point per digit from that grid. getOptionCenter uses the same edge points to place a point in
 * one half of a cell.
 */
package com.alveto.evalbeestudent.scanner.models;

import unnamed.BitmapConverter;

public class BubblePointCalculator {

    /**
     * Markers are indexed [markerRow][markerColumn]; one marker row serves five cell rows, and
     * cell column x lies between marker columns x-1 and x, as getCellMarkers reads them.
     */
    public SheetDimension sheetDimension;

    public BubblePointCalculator(SheetDimension sheetDimension) {
        this.sheetDimension = sheetDimension;
    }

    /**
     * Returns one point per digit of rollNumber, most significant first, each taken from the grid
     * row holding that digit's value and the grid column of its position.
     */
    public Point2Double[] getRollPoints(long rollNumber, Point2Integer blockCell, int rolldigits, int columnWidthInBubbles, int firstRowDigit) {

        // Splits rollNumber into decimal digits by dividing by descending powers of ten, e.g. 3
        // digits and 472: 472/100 = 4 rest 72, 72/10 = 7 rest 2, 2/1 = 2; short numbers get
        // leading zeros, so 7 gives 0, 0, 7.
        long rollArray[] = new long[rolldigits];
        for (int i = 0; i < rolldigits; i++) {
            int digitVal = (int) Math.pow(10, (rolldigits - 1) - i);
            rollArray[i] = rollNumber / digitVal;
            rollNumber = rollNumber % digitVal;
        }
        // Ten rows, one per digit value, by rolldigits columns, one per digit position.
        Point2Double grid[][] = buildPointGrid(blockCell, rolldigits, columnWidthInBubbles);
        Point2Double rollPoints[] = new Point2Double[rolldigits];
        for (int i = 0; i < rolldigits; i++) {
            // firstRowDigit is the digit on row 0, and adding 10 keeps the modulo non-negative, e.g.
            // firstRowDigit = 1 puts digit 0 on row (0 - 1 + 10) % 10 = 9 and digit 4 on row 3.
            rollPoints[i] = grid[(int)((rollArray[i] - firstRowDigit + 10) % 10)][i];
        }
        return rollPoints;
    }

    /**
     * Row i of the ten-row grid comes from the cell at addy(i + 2), so the grid starts two rows
     * below blockCell.
     */
    public Point2Double[][] buildPointGrid(Point2Integer blockCell, int cols, int columnWidthinBubble) {
        // The inner arrays allocated here are replaced by each getOptionBubbles result, so each
        // grid[i] holds cols points.
        Point2Double grid[][] = new Point2Double[10][cols];
        for (int i = 0; i < grid.length; i++) {
            grid[i] = getOptionBubbles(blockCell.addy(i + 2), cols, columnWidthinBubble);
        }
        return grid;
    }

    /**
     * Returns {point between p1 and p3, point between p2 and p4}, both from
     * ScannerUtil.interpolatePoint with the same rowNumInBlock and 6, so element 0 comes from
     * marker column x-1 and element 1 from column x of the cell.
     */
    public final Point2Double[] interpolateEdges(Point2Double p1, Point2Double p2, Point2Double p3, Point2Double p4, int rowNumInBlock)
    {
        return new Point2Double[]{
                ScannerUtil.interpolatePoint(p1, p3, rowNumInBlock, 6),
                ScannerUtil.interpolatePoint(p2, p4, rowNumInBlock, 6)
        };
    }

    /**
     * Cell y is 1-based: marker row (y-1)/5 lies above it with step (y-1)%5, e.g. y = 7 uses
     * marker rows 1 and 2 at step 1. Cells need 1 ≤ y ≤ (marker rows - 1)*5 + 1 and 1 ≤ x < marker
     * columns, or the array reads fail.
     */
    public final Point2Double[] getCellMarkers(Point2Integer cell) {
        int rowNumInBlock = (cell.getY() - 1) % 5;

        Point2Double p1;
        Point2Double p2;
        Point2Double p3;
        Point2Double p4;

        // The last marker row has no row below it, so interpolate from the block above.
        if (cell.getY() == (sheetDimension.sheetMarkers.length - 1) * 5 + 1) {
            p1 = sheetDimension.sheetMarkers[((cell.getY() - 1) / 5) - 1][cell.getX() - 1];
            p2 = sheetDimension.sheetMarkers[((cell.getY() - 1) / 5) - 1][cell.getX()];
            p3 = sheetDimension.sheetMarkers[((cell.getY() - 1) / 5)][cell.getX() - 1];
            p4 = sheetDimension.sheetMarkers[((cell.getY() - 1) / 5)][cell.getX()];
            // With 4 marker rows this branch is y = 16: (16-1)/5 = 3 would need row 4, so rows 2
            // and 3 are used with the full step of 5 from row 2.
            rowNumInBlock = 5;
        } else {
           p1 = sheetDimension.sheetMarkers[((cell.getY() - 1) / 5)][cell.getX() - 1];
           p2 = sheetDimension.sheetMarkers[((cell.getY() - 1) / 5)][cell.getX()];
           p3 = sheetDimension.sheetMarkers[((cell.getY() - 1) / 5) + 1][cell.getX() - 1];
           p4 = sheetDimension.sheetMarkers[((cell.getY() - 1) / 5) + 1][cell.getX()];
        }
        return interpolateEdges(p1, p2, p3, p4, rowNumInBlock);
    }

    /**
     * Returns cols points between the cell's two edge points, with position arguments 2i+5 against
     * 2*bubbleColsinCell+1, so they step by two; width 6 with 4 bubbles gives 5, 7, 9, 11 of 13.
     */
    public Point2Double[] getOptionBubbles(Point2Integer cell, int cols, int bubbleColsinCell) {
        Point2Double bubblePoints[] = new Point2Double[cols];
        Point2Double corners[] = getCellMarkers(cell);
        if (corners == null) {
            return null;
        }
        for (int i = 0; i < cols; i++) {
            bubblePoints[i] = ScannerUtil.interpolatePoint(corners[0], corners[1], ((i * 2) + 5), (((bubbleColsinCell * 2) + 1)));
        }
        return bubblePoints;
    }

    /**
     * Cells are (column, row) with a 1-based column, since widths come from columnWidths[column -
     * 1]; a type with no case here returns null.
     */
    public Point2Double[] getOptionPoints(AnswerOption answerOption, int columnWidths[]) {
        switch (answerOption.type) {
            case SUBJECTIVE:
                // Subjective answers have no bubbles, so the result is empty rather than null.
                return new Point2Double[0];
            case FOUROPTION:
                return getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row), 4, columnWidths[answerOption.column - 1]);
            case FIVEOPTION:
                return getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row), 5, columnWidths[answerOption.column - 1]);
            case THREEOPTION:
                return getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row), 3, columnWidths[answerOption.column - 1]);
            case SIXOPTION:
                return getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row), 6, columnWidths[answerOption.column - 1]);
            case EIGHTOPTION:
                return getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row), 8, columnWidths[answerOption.column - 1]);
            case TRUEORFALSE:
                // Four bubbles are laid out and only indices 1 and 3 are kept, giving a two-point
                // result.
                Point2Double[] tfArray = getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row), 4, columnWidths[answerOption.column - 1]);
                Point2Double[] returnArray = new Point2Double[2];
                returnArray[0] = tfArray[1];
                returnArray[1] = tfArray[3];
                return returnArray;

            case NUMARICAL:
                NumericalOptionPayload numericalOptionPayload = BitmapConverter.toNumericalPayload(answerOption.payload);
                // Undecodable payloads and single-digit answers without a sign read ten rows below
                // the answer row, five bubbles each, keeping bubble subIndex from each, so result
                // index i is row i.
                if (numericalOptionPayload == null || (numericalOptionPayload.digits <= 1 && !numericalOptionPayload.hasNegetive)) {
                    Point2Double[] digitPoints = new Point2Double[10];
                    for (int i = 0; i < 10; i++) {
                        digitPoints[i] = getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row + 1 + i), 5, columnWidths[answerOption.column - 1])[answerOption.subIndex];
                    }
                    return digitPoints;
                } else {
                    // Row-major order: digit row i, column j lands at i*digits + j; e.g. 3 digits
                    // with a sign gives size 31, row 4 column 2 at index 14 and the sign at 30.
                    int size = numericalOptionPayload.digits * 10;
                    if (numericalOptionPayload.hasNegetive) {
                        size += 1;
                    }
                    Point2Double[] numericalPoints = new Point2Double[size];
                    Point2Double bubbles[];
                    for (int i = 0; i < 10; i++) {
                        bubbles = getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row + 1 + i), numericalOptionPayload.digits, columnWidths[answerOption.column - 1]);
                        for (int j = 0; j < bubbles.length; j++) {
                            numericalPoints[(i * numericalOptionPayload.digits) + j] = bubbles[j];
                        }
                    }
                    if(numericalOptionPayload.hasNegetive) {
                        // The sign bubble sits on the answer row itself, the second of a
                        // two-bubble layout.
                        bubbles = getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row), 2, columnWidths[answerOption.column - 1]);
                        numericalPoints[size - 1] = bubbles[1];
                    }
                    return numericalPoints;
                }

            case TENOPTION:
                return getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row), 10, columnWidths[answerOption.column - 1]);

            case DECIMAL:
                DecimalOptionPayload decimalOptionPayload;
                decimalOptionPayload = BitmapConverter.toDecimalPayload(answerOption.payload);
                // An eleventh row is read when decimals are allowed; there is no fallback for an
                // undecodable payload here, so it must decode.
                int rows = decimalOptionPayload.decimalAllowed ? 11 : 10;
                int size = rows * decimalOptionPayload.digits;
                if (decimalOptionPayload.hasNegetive) size += 1;

                Point2Double[] decimalPoints = new Point2Double[size];
                for (int i = 0; i < rows; i++) {
                    // Each row is laid out with subIndex*4 extra bubbles and only the digits after
                    // them are kept, so subIndex shifts the group by four: subIndex 1 with 3
                    // digits lays out 7 and keeps 4, 5, 6.
                    Point2Double[] bubblesAll = getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row + 1 + i), decimalOptionPayload.digits + (answerOption.subIndex * 4), columnWidths[answerOption.column - 1]);
                    for (int j = 0; j < decimalOptionPayload.digits; j++) {
                        decimalPoints[(i * decimalOptionPayload.digits) + j] = bubblesAll[(answerOption.subIndex * 4) + j];
                    }
                }
                if (decimalOptionPayload.hasNegetive) {
                    // The sign bubble is offset the same way: subIndex 1 lays out 6 bubbles and
                    // keeps index 5.
                    Point2Double[] bubbles = getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row), ((answerOption.subIndex * 4) + 2), columnWidths[answerOption.column - 1]);
                    decimalPoints[size - 1] = bubbles[(answerOption.subIndex * 4) + 1];
                }
                return decimalPoints;
            case MATRIX:
                MatrixOptionPayload matrixOptionPayload = BitmapConverter.toMatrixPayload(answerOption.payload);
                // An undecodable payload falls back to 4 rows of 5 bubbles.
                int primary = 4;
                int secondary = 5;
                if (matrixOptionPayload != null) {
                    primary = matrixOptionPayload.primaryOptions;
                    secondary = matrixOptionPayload.secondaryOptions;
                }
                // primary rows below the answer row, secondary bubbles each, stored at i*secondary
                // + j.
                Point2Double[] matrixPoints = new Point2Double[secondary * primary];
                Point2Double bubbles[];
                for (int i = 0; i < primary; i++) {
                    bubbles = getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row + 1 + i), secondary, columnWidths[answerOption.column - 1]);
                    for (int j = 0; j < bubbles.length; j++) {
                        matrixPoints[(i * secondary) + j] = bubbles[j];
                    }
                }
                return matrixPoints;
            case EXAMSET_BLOCK:
                // subIndex is the number of exam sets here, one point each.
                Point2Double[] examSetPoints = new Point2Double[answerOption.subIndex];
                // Each row holds the column width minus 3 bubbles, and a second row two cells
                // lower is read only when the sets overflow the first; width 7 gives 4 per row, so
                // 6 sets put sets 4 and 5 on row+3. More than two rows' worth would index past
                // bubblesRow.
                int columns = columnWidths[answerOption.column - 1] - 3;
                Point2Double[][] bubblesRow = new Point2Double[2][];
                bubblesRow[0] = getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row + 1), columns, columnWidths[answerOption.column - 1]);
                if (answerOption.subIndex > columns) {
                    bubblesRow[1] = getOptionBubbles(new Point2Integer(answerOption.column, answerOption.row + 3), columns, columnWidths[answerOption.column - 1]);
                }
                for (int i = 0; i < answerOption.subIndex; i++) {
                    // i / columns picks row 0 or 1 and i % columns the place in it.
                    examSetPoints[i] = bubblesRow[i / columns][i % columns];
                }
                return examSetPoints;
        }
        return null;
    }

    /**
     * Splits the edge span into quarters and moves two quarters per subIndex: edges at x 100 and
     * 180 give quarter 20, so subIndex 0 lands at 120 and subIndex 1 at 160; y is the mean of the
     * two edge y values.
     */
    public Point2Double getOptionCenter(AnswerOption answerOption) {
        Point2Double bubbleCorners[] = getCellMarkers(new Point2Integer(answerOption.column, answerOption.row));
        double quarterWidth = (bubbleCorners[1].x - bubbleCorners[0].x) / 4.0d;
        double bubbleCenterX = bubbleCorners[0].x + quarterWidth + ((double) answerOption.subIndex * quarterWidth * 2.0d);
        double bubbleCenterY = (bubbleCorners[0].y + bubbleCorners[1].y) / 2.0d;
        return new Point2Double(bubbleCenterX, bubbleCenterY);
    }

    public SheetDimension getSheetDimension() {
        return sheetDimension;
    }
}
