/*
 * Turns one upright grey-scale frame into a SheetResult for one page. Frame builds an integral
 * image, marks pixels darker than their surroundings and groups them into square blobs.
 * findMarkers keeps blobs of marker size, fits a projective map from the page's ideal marker grid
 * to the frame through four corners, matches blobs to grid points, refits on all matches and fills
 * in missing markers. It also sets the Frame's ink and paper levels, which darkness depends on, so
 * bubbles are scored only after the markers are found. read then samples each option's bubble
 * points and applies markedFlags, keeping the roll number and exam set apart from the answers.
 */
package com.alveto.evalbeestudent.scanner.scansheet;

import android.graphics.Bitmap;

import com.alveto.evalbeestudent.scanner.models.AnswerOption;
import com.alveto.evalbeestudent.scanner.models.AnswerValue;
import com.alveto.evalbeestudent.scanner.models.BubblePointCalculator;
import com.alveto.evalbeestudent.scanner.models.Point2Double;
import com.alveto.evalbeestudent.scanner.models.Point2Integer;
import com.alveto.evalbeestudent.scanner.models.SheetDimension;
import com.alveto.evalbeestudent.scanner.models.SheetRenderer;
import com.alveto.evalbeestudent.scanner.models.SheetResult;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Reads one page of an answer sheet from a grey-scale frame (one luminance byte per pixel, row by
 * row, the page upright): finds the sheet's square markers, predicts the ones it cannot find from
 * their neighbours, then reads the bubbles at the points BubblePointCalculator gives for those
 * markers (answers, roll-number digits and exam set).
 */
public class SheetFrameReader {

    /** A bubble counts as marked from this darkness on (0 = paper, 1 = ink)... */
    public static final double MIN_DARKNESS = 0.45;
    /** ...and only when it is at least this share of the darkest bubble of its question. */
    public static final double RELATIVE_DARKNESS = 0.6;
    /** Share of the sheet's markers that must be found; the others are predicted. */
    public static final double MIN_FOUND_MARKERS = 0.75;

    /**
     * Values of failure: read sets FAIL_NONE on entry and FAIL_MARKERS when findMarkers returns
     * null.
     */
    public static final int FAIL_NONE = 0;
    public static final int FAIL_MARKERS = 1;

    public SheetTemplate2 template;
    public int pageIndex;
    /** The markers and bubble size of the undistorted page, as SheetRenderer draws it. */
    public SheetDimension pageDimension;
    /**
     * Taken from the ideal grid; the length of the first row stands for every row, so the grid
     * must be rectangular with at least one row.
     */
    public int markerRows;
    public int markerColumns;

    /** Set by read: the markers found in the last frame, or null when the sheet was not found. */
    public SheetDimension sheetDimension;
    public int failure = FAIL_NONE;

    public SheetFrameReader(SheetTemplate2 template, int pageIndex) {
        this.template = template;
        this.pageIndex = pageIndex;
        this.pageDimension = new SheetRenderer().getPageDimension(template, pageIndex);
        this.markerRows = pageDimension.sheetMarkers.length;
        this.markerColumns = pageDimension.sheetMarkers[0].length;
    }

    /**
     * Reads a frame. Returns null when the sheet's markers are not found (failure says why); the
     * result then carries bitmap as its checked bitmap.
     */
    public SheetResult read(byte[] luminance, int width, int height, Bitmap bitmap) {
        // Cleared first, so a failed read leaves no markers from an earlier frame.
        sheetDimension = null;
        failure = FAIL_NONE;
        // A new Frame for each read: its paper and ink start at 255 and 0 until findMarkers
        // measures them.
        Frame frame = new Frame(luminance, width, height);
        SheetDimension dimension = findMarkers(frame);
        if (dimension == null) {
            failure = FAIL_MARKERS;
            return null;
        }
        sheetDimension = dimension;
        BubblePointCalculator calculator = new BubblePointCalculator(dimension);
        int[] columnWidths = template.getColumnWidthInBubbles(pageIndex);
        // The sampled disc covers the middle of a bubble: a bubble size of 20 pixels gives radius
        // 6, and a tiny bubble still gets radius 1.
        double radius = Math.max(1.0, dimension.bubbleSize * 0.3);

        ArrayList<AnswerValue> answers = new ArrayList<>();
        long rollNumber = 0;
        ArrayList<AnswerOption> options = template.getAnswerOptions();
        // Null entries and options of other pages are skipped. The roll-number block goes to
        // readRollNumber and the exam-set block is left for readExamSet, so answers holds only
        // question options, in template order; rollNumber stays 0 when this page has no roll
        // block.
        for (int q = 0; q < options.size(); q++) {
            AnswerOption option = options.get(q);
            if (option == null || option.pageIndex != pageIndex) {
                continue;
            }
            if (option.type == AnswerOption.AnswerOptionType.ID_BLOCK) {
                rollNumber = readRollNumber(frame, calculator, option, columnWidths, radius);
                continue;
            }
            if (option.type == AnswerOption.AnswerOptionType.EXAMSET_BLOCK) {
                continue;
            }
            Point2Double[] points = calculator.getOptionPoints(option, columnWidths);
            // One flag per bubble point; several may be true, because markedFlags does not limit
            // them to one.
            boolean[] marked = markedFlags(darkness(frame, points, radius));
            answers.add(new AnswerValue(option.type, option.questionNumber, marked, option.subjectId,
                    option.sectionId, option.payload));
        }
        int examSet = readExamSet(frame, calculator, columnWidths, radius);
        return new SheetResult(rollNumber, answers, examSet, bitmap);
    }

    /**
     * A template with one exam set is always set 1. Otherwise the set whose bubble alone is marked
     * (1-based), or -1 when none, several, or the block is on another page.
     */
    public int readExamSet(Frame frame, BubblePointCalculator calculator, int[] columnWidths, double radius) {
        // With 4 sets and only the second bubble marked, singleMarked gives 1 and the set is 2.
        if (template.getTemplateParams().getExamSets() <= 1) {
            return 1;
        }
        AnswerOption option = template.getExamSetOption();
        if (option == null || option.pageIndex != pageIndex) {
            return -1;
        }
        int marked = singleMarked(markedFlags(darkness(frame, calculator.getOptionPoints(option, columnWidths), radius)));
        return marked < 0 ? -1 : marked + 1;
    }

    /**
     * Each digit column must have exactly one marked row; row r holds the digit (r + option.subIndex) % 10.
     * Returns -1 when a column has none or several.
     */
    public long readRollNumber(Frame frame, BubblePointCalculator calculator, AnswerOption option, int[] columnWidths, double radius) {
        int digits = template.getTemplateParams().getRollDigits();
        if (digits <= 0) {
            return 0;
        }
        // The grid has 10 rows, one per digit, and one column per roll digit; option.column is
        // 1-based, hence column - 1 when taking its width.
        Point2Double[][] grid = calculator.buildPointGrid(new Point2Integer(option.column, option.row), digits,
                columnWidths[option.column - 1]);
        long roll = 0;
        for (int j = 0; j < digits; j++) {
            Point2Double[] column = new Point2Double[10];
            for (int r = 0; r < 10; r++) {
                column[r] = grid[r][j];
            }
            int row = singleMarked(markedFlags(darkness(frame, column, radius)));
            if (row < 0) {
                return -1;
            }
            // Digits build the number from the left: with subIndex 1, row 9 reads as (9 + 1) % 10
            // = 0, and columns reading 4, 0, 7 give 407. Leading zeros vanish, so 007 and 7 give
            // the same number.
            roll = roll * 10 + (row + option.subIndex) % 10;
        }
        return roll;
    }

    private static int singleMarked(boolean[] marked) {
        // Index of the only true flag. A second true flag returns -1 at once, and so do an empty
        // or an all-false array.
        int found = -1;
        for (int i = 0; i < marked.length; i++) {
            if (marked[i]) {
                if (found >= 0) {
                    return -1;
                }
                found = i;
            }
        }
        return found;
    }

    /**
     * The marking rule: dark enough on its own, and not faint beside a filled bubble of the same
     * question.
     */
    public static boolean[] markedFlags(double[] darkness) {
        // With darkness 0.9, 0.5, 0.1 the threshold is max(0.45, 0.54) = 0.54, so only the first
        // is marked. With 0.5 and 0.3 it is 0.45, so the first is marked. With 0.1 and 0.2 nothing
        // is. An empty array gives an empty result.
        double max = 0;
        for (double d : darkness) {
            max = Math.max(max, d);
        }
        double threshold = Math.max(MIN_DARKNESS, RELATIVE_DARKNESS * max);
        boolean[] marked = new boolean[darkness.length];
        for (int i = 0; i < darkness.length; i++) {
            marked[i] = darkness[i] >= threshold;
        }
        return marked;
    }

    /** Darkness (0 = paper, 1 = marker ink) of a disc of the given radius at each point. */
    public double[] darkness(Frame frame, Point2Double[] points, double radius) {
        double[] result = new double[points.length];
        for (int i = 0; i < points.length; i++) {
            double mean = frame.meanInDisc(points[i].x, points[i].y, radius);
            // Linear scale from paper to ink: with paper 200 and ink 40, a mean of 120 gives 80 /
            // 160 = 0.5. The divisor is at least 1, so equal or reversed levels cannot divide by
            // zero or flip the sign.
            double d = (frame.paper - mean) / Math.max(1.0, frame.paper - frame.ink);
            result[i] = Math.min(1.0, Math.max(0.0, d));
        }
        return result;
    }

    // ---------------------------------------------------------------- markers

    /**
     * Finds the markers: dark square blobs, fitted to the page's marker grid through the four
     * corners (trying each corner as missing too), then refined with every marker found.
     */
    public SheetDimension findMarkers(Frame frame) {
        Point2Double[][] ideal = pageDimension.sheetMarkers;
        int rows = markerRows;
        int cols = markerColumns;
        int total = rows * cols;
        // Three markers are the least that can work, because a fourth corner can be built from
        // three.
        ArrayList<Blob> blobs = similarInSize(frame.squareBlobs(), total);
        if (blobs.size() < 3) {
            return null;
        }

        Blob tl = null, tr = null, br = null, bl = null;
        // The image y axis grows downward, so the smallest x + y is top-left, the largest is
        // bottom-right, the largest x - y is top-right and the largest y - x is bottom-left. With
        // few blobs, one blob can take two roles.
        for (Blob b : blobs) {
            if (tl == null || b.x + b.y < tl.x + tl.y) tl = b;
            if (br == null || b.x + b.y > br.x + br.y) br = b;
            if (tr == null || b.x - b.y > tr.x - tr.y) tr = b;
            if (bl == null || b.y - b.x > bl.y - bl.x) bl = b;
        }
        double[][] corners = {{tl.x, tl.y}, {tr.x, tr.y}, {br.x, br.y}, {bl.x, bl.y}};
        // Same order as corners: top-left, top-right, bottom-right, bottom-left.
        double[][] idealCorners = {
                {ideal[0][0].x, ideal[0][0].y}, {ideal[0][cols - 1].x, ideal[0][cols - 1].y},
                {ideal[rows - 1][cols - 1].x, ideal[rows - 1][cols - 1].y}, {ideal[rows - 1][0].x, ideal[rows - 1][0].y}};

        Blob[][] best = null;
        int bestCount = -1;
        // missing = -1 uses the four found corners; 0 to 3 replace that corner with one built from
        // the other three, for when the extreme blob is not the true corner marker. The candidate
        // that matches the most blobs wins.
        for (int missing = -1; missing < 4; missing++) {
            double[][] quad = new double[4][];
            for (int k = 0; k < 4; k++) {
                quad[k] = corners[k].clone();
            }
            if (missing >= 0) {
                // The corner opposite-adjacent parallelogram: missing = previous + next - opposite.
                double[] prev = corners[(missing + 3) % 4];
                double[] next = corners[(missing + 1) % 4];
                double[] opposite = corners[(missing + 2) % 4];
                // If top-left is missing with top-right (100, 0), bottom-left (0, 100) and
                // bottom-right (100, 100), it becomes (0, 0).
                quad[missing] = new double[]{prev[0] + next[0] - opposite[0], prev[1] + next[1] - opposite[1]};
            }
            // Four corner pairs fix the map exactly; the result is null when they are degenerate,
            // for example three in a line.
            double[] h = Homography.fromPoints(idealCorners, quad);
            if (h == null) {
                continue;
            }
            Blob[][] matched = match(blobs, h, ideal);
            int count = count(matched);
            // The strict comparison keeps the earlier candidate on a tie, so the four found
            // corners win over a built one.
            if (count > bestCount) {
                bestCount = count;
                best = matched;
            }
        }
        // A map cannot be fitted to fewer than four matches.
        if (best == null || bestCount < 4) {
            return null;
        }
        // Refine with every marker found, then match again.
        double[] h = fit(best, ideal);
        if (h != null) {
            Blob[][] again = match(blobs, h, ideal);
            // The new match is kept only when it finds at least as many markers, and the map is
            // then refitted to it.
            if (count(again) >= bestCount) {
                best = again;
                h = fit(best, ideal);
            }
        }
        // A 4 x 3 grid of 12 markers needs ceil(0.75 * 12) = 9 found.
        if (h == null || count(best) < Math.ceil(MIN_FOUND_MARKERS * total)) {
            return null;
        }

        Point2Double[][] markers = new Point2Double[rows][cols];
        ArrayList<Point2Integer> predicted = new ArrayList<>();
        double inkSum = 0;
        int inkCount = 0;
        // First pass: found markers and their mean luminance for the ink level. Predictions come
        // in a second pass and read only best, so each is built from found markers, never from
        // another prediction.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (best[r][c] != null) {
                    markers[r][c] = new Point2Double(best[r][c].x, best[r][c].y);
                    inkSum += best[r][c].meanLuminance;
                    inkCount++;
                }
            }
        }
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                if (best[r][c] == null) {
                    markers[r][c] = predictMarker(best, h, ideal, r, c);
                    // Stored as (column, row).
                    predicted.add(new Point2Integer(c, r));
                }
            }
        }
        // inkCount is at least the required share of markers here. paperLevel uses all markers,
        // predicted ones included, to bound its area.
        frame.ink = inkSum / inkCount;
        frame.paper = frame.paperLevel(markers);

        // Measured length of the top row and left column over the ideal ones: 500 pixels against
        // 1000 page units gives 0.5, so an ideal bubble size of 40 becomes 20.
        double scaleX = distance(markers[0][0], markers[0][cols - 1]) / distance(ideal[0][0], ideal[0][cols - 1]);
        double scaleY = distance(markers[0][0], markers[rows - 1][0]) / distance(ideal[0][0], ideal[rows - 1][0]);
        double bubbleSize = pageDimension.bubbleSize * (scaleX + scaleY) / 2.0;
        return new SheetDimension(markers, bubbleSize, predicted);
    }

    /**
     * Markers are the largest square blobs: keeps those from 0.4 to 3 times the median area of
     * the largest ones (as many as the page has markers), which drops letters and specks.
     */
    private static ArrayList<Blob> similarInSize(ArrayList<Blob> blobs, int expected) {
        // With 12 expected markers and 30 blobs, the median is the 7th largest area; at 400 this
        // keeps areas from 160 to 1200. With fewer blobs than expected, the median of all of them
        // is used.
        if (blobs.isEmpty()) {
            return blobs;
        }
        int[] areas = new int[blobs.size()];
        for (int i = 0; i < areas.length; i++) {
            areas[i] = blobs.get(i).area;
        }
        Arrays.sort(areas);
        int largest = Math.min(expected, areas.length);
        double median = areas[areas.length - 1 - largest / 2];
        ArrayList<Blob> kept = new ArrayList<>();
        for (Blob b : blobs) {
            if (b.area >= 0.4 * median && b.area <= 3 * median) {
                kept.add(b);
            }
        }
        return kept;
    }

    /**
     * A marker not found: the mean of the parallelograms that found neighbours make with it (its
     * neighbours across a row and a column and the one diagonally between them); with no such
     * three, where the page fit puts it, moved by the mean offset of the found neighbours.
     */
    public static Point2Double predictMarker(Blob[][] found, double[] h, Point2Double[][] ideal, int r, int c) {
        // Example: across at (20, 0), below at (10, 10) and diagonal at (20, 10) predict (10, 0);
        // up to four such estimates, one from each diagonal quadrant, are averaged.
        double sx = 0, sy = 0;
        int n = 0;
        int rows = found.length, cols = found[0].length;
        for (int dr = -1; dr <= 1; dr += 2) {
            for (int dc = -1; dc <= 1; dc += 2) {
                int rr = r + dr, cc = c + dc;
                if (rr < 0 || rr >= rows || cc < 0 || cc >= cols) {
                    continue;
                }
                Blob across = found[r][cc], below = found[rr][c], diagonal = found[rr][cc];
                if (across != null && below != null && diagonal != null) {
                    sx += across.x + below.x - diagonal.x;
                    sy += across.y + below.y - diagonal.y;
                    n++;
                }
            }
        }
        if (n > 0) {
            return new Point2Double(sx / n, sy / n);
        }
        // Fallback: where the fitted map places the marker, moved by how far the found neighbours
        // in the surrounding 3 x 3 block sit from their own mapped places.
        double[] p = Homography.map(h, ideal[r][c].x, ideal[r][c].y);
        double ox = 0, oy = 0;
        int m = 0;
        // The marker's own cell is null, so it adds nothing.
        for (int rr = r - 1; rr <= r + 1; rr++) {
            for (int cc = c - 1; cc <= c + 1; cc++) {
                if (rr < 0 || rr >= rows || cc < 0 || cc >= cols || found[rr][cc] == null) {
                    continue;
                }
                double[] q = Homography.map(h, ideal[rr][cc].x, ideal[rr][cc].y);
                ox += found[rr][cc].x - q[0];
                oy += found[rr][cc].y - q[1];
                m++;
            }
        }
        // With no found neighbour, the plain mapped position is used.
        if (m > 0) {
            p[0] += ox / m;
            p[1] += oy / m;
        }
        return new Point2Double(p[0], p[1]);
    }

    /** Each grid marker takes the nearest blob within a third of its distance to its nearest neighbour. */
    private Blob[][] match(ArrayList<Blob> blobs, double[] h, Point2Double[][] ideal) {
        // Ideal grid points are mapped into the frame once, then each looks for a blob near its
        // mapped place.
        int rows = ideal.length, cols = ideal[0].length;
        double[][][] projected = new double[rows][cols][];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                projected[r][c] = Homography.map(h, ideal[r][c].x, ideal[r][c].y);
            }
        }
        Blob[][] matched = new Blob[rows][cols];
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                // Spacing is the distance to the nearest row or column neighbour in the frame;
                // neighbours 60 pixels apart allow blobs within 20 pixels. A blob exactly at the
                // limit does not match.
                double spacing = Double.MAX_VALUE;
                if (c + 1 < cols) spacing = Math.min(spacing, dist(projected[r][c], projected[r][c + 1]));
                if (c > 0) spacing = Math.min(spacing, dist(projected[r][c], projected[r][c - 1]));
                if (r + 1 < rows) spacing = Math.min(spacing, dist(projected[r][c], projected[r + 1][c]));
                if (r > 0) spacing = Math.min(spacing, dist(projected[r][c], projected[r - 1][c]));
                double limit = spacing / 3.0;
                Blob nearest = null;
                double nearestDistance = limit;
                for (Blob b : blobs) {
                    double d = Math.hypot(b.x - projected[r][c][0], b.y - projected[r][c][1]);
                    if (d < nearestDistance) {
                        nearestDistance = d;
                        nearest = b;
                    }
                }
                matched[r][c] = nearest;
            }
        }
        return matched;
    }

    /**
     * Pairs each matched ideal point with its blob for the least-squares map; under four pairs it
     * returns null.
     */
    private static double[] fit(Blob[][] matched, Point2Double[][] ideal) {
        ArrayList<double[]> from = new ArrayList<>();
        ArrayList<double[]> to = new ArrayList<>();
        for (int r = 0; r < matched.length; r++) {
            for (int c = 0; c < matched[r].length; c++) {
                if (matched[r][c] != null) {
                    from.add(new double[]{ideal[r][c].x, ideal[r][c].y});
                    to.add(new double[]{matched[r][c].x, matched[r][c].y});
                }
            }
        }
        if (from.size() < 4) {
            return null;
        }
        return Homography.fromPoints(from.toArray(new double[0][]), to.toArray(new double[0][]));
    }

    private static int count(Blob[][] matched) {
        int n = 0;
        for (Blob[] row : matched) {
            for (Blob b : row) {
                if (b != null) n++;
            }
        }
        return n;
    }

    private static double distance(Point2Double a, Point2Double b) {
        return Math.hypot(a.x - b.x, a.y - b.y);
    }

    private static double dist(double[] a, double[] b) {
        return Math.hypot(a[0] - b[0], a[1] - b[1]);
    }

    // ---------------------------------------------------------------- image

    /** A dark connected region: its centre, size and mean luminance. */
    public static class Blob {
        public double x, y;
        public int area;
        public double meanLuminance;
    }

    /** The luminance of a frame with its integral image, and the paper and ink levels once known. */
    public static class Frame {
        public final byte[] lum;
        public final int width, height;
        public final int[] integral;
        /**
         * paper and ink start as full white and black; findMarkers replaces them before darkness
         * uses them.
         */
        public double paper = 255;
        public double ink = 0;

        public Frame(byte[] lum, int width, int height) {
            this.lum = lum;
            this.width = width;
            this.height = height;
            // An integral image of (width + 1) x (height + 1) entries whose first row and column
            // stay 0. Each entry is the sum of all pixels above and to the left, which stays
            // within int while width*height*255 does; 1920 x 1080 gives about 529 million.
            integral = new int[(width + 1) * (height + 1)];
            for (int y = 0; y < height; y++) {
                int rowSum = 0;
                for (int x = 0; x < width; x++) {
                    rowSum += lum[y * width + x] & 0xFF;
                    integral[(y + 1) * (width + 1) + x + 1] = integral[y * (width + 1) + x + 1] + rowSum;
                }
            }
        }

        /**
         * Sum of luminance over columns x0 to x1 - 1 and rows y0 to y1 - 1, upper bounds
         * exclusive, in four lookups.
         */
        private int sum(int x0, int y0, int x1, int y1) {
            int w = width + 1;
            return integral[y1 * w + x1] - integral[y0 * w + x1] - integral[y1 * w + x0] + integral[y0 * w + x0];
        }

        /**
         * Dark pixels: at least 15 % darker than the mean of a window an eighth of the frame
         * wide around them, so uneven light does not matter.
         */
        public boolean[] darkPixels() {
            // For a frame 1080 pixels across the shorter side, half is 67 and the window 135
            // pixels; it never drops below 17 pixels. Windows are cut at the frame edges, and
            // count uses the cut size.
            int half = Math.max(8, Math.min(width, height) / 16);
            boolean[] dark = new boolean[width * height];
            for (int y = 0; y < height; y++) {
                int y0 = Math.max(0, y - half), y1 = Math.min(height, y + half + 1);
                for (int x = 0; x < width; x++) {
                    int x0 = Math.max(0, x - half), x1 = Math.min(width, x + half + 1);
                    int count = (x1 - x0) * (y1 - y0);
                    // Compares pixel * 100 < mean * 85 without dividing, using long so count * 100
                    // * 255 cannot overflow.
                    long value = (long) (lum[y * width + x] & 0xFF) * count * 100;
                    dark[y * width + x] = value < (long) sum(x0, y0, x1, y1) * 85;
                }
            }
            return dark;
        }

        /**
         * Solid dark regions shaped like a square: area about 2/pi of the circle through their
         * farthest pixel (a disc fills it, a ring or a letter fills much less).
         */
        public ArrayList<Blob> squareBlobs() {
            boolean[] dark = darkPixels();
            int[] labels = new int[width * height];
            // Each pixel is labelled when pushed, so it is pushed at most once and a stack of
            // width*height entries always suffices.
            int[] stack = new int[width * height];
            ArrayList<Blob> blobs = new ArrayList<>();
            // Blobs over 2 % of the frame are dropped; at 1080 x 1920 that is 41472 pixels.
            int maxArea = width * height / 50;
            int label = 0;
            for (int start = 0; start < dark.length; start++) {
                if (!dark[start] || labels[start] != 0) {
                    continue;
                }
                label++;
                int top = 0;
                stack[top++] = start;
                labels[start] = label;
                long sx = 0, sy = 0, sl = 0;
                int area = 0, minX = width, maxX = 0, minY = height, maxY = 0;
                while (top > 0) {
                    int p = stack[--top];
                    int px = p % width, py = p / width;
                    area++;
                    sx += px;
                    sy += py;
                    sl += lum[p] & 0xFF;
                    minX = Math.min(minX, px);
                    maxX = Math.max(maxX, px);
                    minY = Math.min(minY, py);
                    maxY = Math.max(maxY, py);
                    // Neighbours are joined only across edges, four per pixel, not across corners.
                    if (px > 0 && dark[p - 1] && labels[p - 1] == 0) { labels[p - 1] = label; stack[top++] = p - 1; }
                    if (px < width - 1 && dark[p + 1] && labels[p + 1] == 0) { labels[p + 1] = label; stack[top++] = p + 1; }
                    if (py > 0 && dark[p - width] && labels[p - width] == 0) { labels[p - width] = label; stack[top++] = p - width; }
                    if (py < height - 1 && dark[p + width] && labels[p + width] == 0) { labels[p + width] = label; stack[top++] = p + width; }
                }
                int bw = maxX - minX + 1, bh = maxY - minY + 1;
                // Rejects specks under 9 pixels, blobs wider or taller than twice the other side,
                // and shapes filling under 45 % of their bounding box.
                if (area < 9 || area > maxArea || bw > 2 * bh || bh > 2 * bw || area < 0.45 * bw * bh) {
                    continue;
                }
                double cx = (double) sx / area, cy = (double) sy / area;
                double far = 0;
                for (int y = minY; y <= maxY; y++) {
                    for (int x = minX; x <= maxX; x++) {
                        if (labels[y * width + x] == label) {
                            far = Math.max(far, (x - cx) * (x - cx) + (y - cy) * (y - cy));
                        }
                    }
                }
                double r = Math.sqrt(far) + 0.5;
                // A 10 x 10 square has its centre at (4.5, 4.5) and its farthest pixel at distance
                // 6.36, so r = 6.86 and fill = 100 / 147.9, about 0.68, which is kept. A solid
                // disc comes out above 0.82 and is rejected.
                double fill = area / (Math.PI * r * r);
                if (fill < 0.5 || fill > 0.82) {
                    continue;
                }
                Blob blob = new Blob();
                blob.x = cx;
                blob.y = cy;
                blob.area = area;
                blob.meanLuminance = (double) sl / area;
                blobs.add(blob);
            }
            return blobs;
        }

        /** The paper's level: the 90th percentile of luminance inside the markers' outline. */
        public double paperLevel(Point2Double[][] markers) {
            // The outline is the bounding box of all markers, clamped to the frame; every second
            // pixel in both directions is sampled.
            double minX = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
            for (Point2Double[] row : markers) {
                for (Point2Double p : row) {
                    minX = Math.min(minX, p.x);
                    maxX = Math.max(maxX, p.x);
                    minY = Math.min(minY, p.y);
                    maxY = Math.max(maxY, p.y);
                }
            }
            int x0 = clamp((int) minX, 0, width - 1), x1 = clamp((int) maxX, 0, width - 1);
            int y0 = clamp((int) minY, 0, height - 1), y1 = clamp((int) maxY, 0, height - 1);
            int[] histogram = new int[256];
            int n = 0;
            for (int y = y0; y <= y1; y += 2) {
                for (int x = x0; x <= x1; x += 2) {
                    histogram[lum[y * width + x] & 0xFF]++;
                    n++;
                }
            }
            // Returns the first level at which more than 90 % of samples lie at or below it: with
            // 1000 samples, the level that reaches the 901st.
            int target = (int) (n * 0.9), seen = 0;
            for (int v = 0; v < 256; v++) {
                seen += histogram[v];
                if (seen > target) {
                    return v;
                }
            }
            return 255;
        }

        public double meanInDisc(double cx, double cy, double radius) {
            int x0 = clamp((int) Math.floor(cx - radius), 0, width - 1), x1 = clamp((int) Math.ceil(cx + radius), 0, width - 1);
            int y0 = clamp((int) Math.floor(cy - radius), 0, height - 1), y1 = clamp((int) Math.ceil(cy + radius), 0, height - 1);
            long total = 0;
            int n = 0;
            double r2 = radius * radius;
            for (int y = y0; y <= y1; y++) {
                for (int x = x0; x <= x1; x++) {
                    if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r2) {
                        total += lum[y * width + x] & 0xFF;
                        n++;
                    }
                }
            }
            // A disc wholly outside the frame holds no pixel, and returns paper, which darkness
            // scores as 0.
            return n == 0 ? paper : (double) total / n;
        }

        private static int clamp(int v, int lo, int hi) {
            return Math.max(lo, Math.min(hi, v));
        }
    }

    /** Plane projective maps (3 x 3, h[8] = 1) between the page and the frame. */
    public static class Homography {

        /**
         * Least squares through four or more point pairs (each side moved to its centre and
         * scaled to unit size first, so the sums stay well conditioned); null when degenerate.
         */
        public static double[] fromPoints(double[][] from, double[][] to) {
            // Each side is moved to its centre and scaled to a mean distance of sqrt(2) before
            // solving.
            double[] nf = normalisation(from);
            double[] nt = normalisation(to);
            double[][] a = new double[8][9];
            for (int i = 0; i < from.length; i++) {
                double x = (from[i][0] - nf[0]) * nf[2], y = (from[i][1] - nf[1]) * nf[2];
                double u = (to[i][0] - nt[0]) * nt[2], v = (to[i][1] - nt[1]) * nt[2];
                // The two linear equations one pair gives for the eight unknowns, with h[8] fixed
                // at 1 and the right-hand side in the last column.
                double[][] rows = {
                        {x, y, 1, 0, 0, 0, -u * x, -u * y, u},
                        {0, 0, 0, x, y, 1, -v * x, -v * y, v}};
                for (double[] row : rows) {
                    for (int j = 0; j < 8; j++) {
                        for (int k = 0; k < 9; k++) {
                            // Accumulates the normal equations (A transposed times A, and A
                            // transposed times b) in a, so any number of pairs gives an 8 x 9
                            // system, exact for four pairs.
                            a[j][k] += row[j] * row[k];
                        }
                    }
                }
            }
            double[] hn = solve(a);
            if (hn == null) {
                return null;
            }
            // h = T_to^-1 * hn * T_from, with T(p) = (p - centre) * scale.
            double[] tFrom = {nf[2], 0, -nf[2] * nf[0], 0, nf[2], -nf[2] * nf[1], 0, 0, 1};
            double[] tToInverse = {1 / nt[2], 0, nt[0], 0, 1 / nt[2], nt[1], 0, 0, 1};
            double[] h = multiply(tToInverse, multiply(hn, tFrom));
            // Divides by h[8] so the map again has h[8] = 1; a near-zero h[8] gives null.
            if (Math.abs(h[8]) < 1e-12) {
                return null;
            }
            for (int i = 0; i < 9; i++) {
                h[i] /= h[8];
            }
            return h;
        }

        /**
         * Returns centre x, centre y and scale. Points (0,0), (2,0), (2,2), (0,2) have centre
         * (1,1) and mean distance sqrt(2), so scale 1; all points equal give spread 0 and scale 1.
         */
        private static double[] normalisation(double[][] points) {
            double cx = 0, cy = 0;
            for (double[] p : points) {
                cx += p[0];
                cy += p[1];
            }
            cx /= points.length;
            cy /= points.length;
            double spread = 0;
            for (double[] p : points) {
                spread += Math.hypot(p[0] - cx, p[1] - cy);
            }
            spread /= points.length;
            return new double[]{cx, cy, spread > 0 ? Math.sqrt(2) / spread : 1};
        }

        /**
         * Product of two 3 x 3 matrices stored row by row in 9 entries.
         */
        private static double[] multiply(double[] a, double[] b) {
            double[] c = new double[9];
            for (int r = 0; r < 3; r++) {
                for (int k = 0; k < 3; k++) {
                    for (int j = 0; j < 3; j++) {
                        c[r * 3 + k] += a[r * 3 + j] * b[j * 3 + k];
                    }
                }
            }
            return c;
        }

        /**
         * Gauss-Jordan elimination with partial pivoting on the 8 x 9 system; a pivot under 1e-12
         * means the points do not fix a map, and it returns null.
         */
        private static double[] solve(double[][] a) {
            int n = 8;
            for (int col = 0; col < n; col++) {
                int pivot = col;
                for (int r = col + 1; r < n; r++) {
                    if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) pivot = r;
                }
                if (Math.abs(a[pivot][col]) < 1e-12) {
                    return null;
                }
                double[] t = a[col];
                a[col] = a[pivot];
                a[pivot] = t;
                for (int r = 0; r < n; r++) {
                    if (r == col) continue;
                    double f = a[r][col] / a[col][col];
                    for (int k = col; k <= n; k++) {
                        a[r][k] -= f * a[col][k];
                    }
                }
            }
            double[] x = new double[9];
            for (int i = 0; i < n; i++) {
                // After elimination each row holds one unknown, read off by dividing the
                // right-hand side by its pivot.
                x[i] = a[i][n] / a[i][i];
            }
            x[8] = 1;
            return x;
        }

        public static double[] map(double[] h, double x, double y) {
            // Projective map: the two coordinates are divided by the third row's value w.
            double w = h[6] * x + h[7] * y + h[8];
            return new double[]{(h[0] * x + h[1] * y + h[2]) / w, (h[3] * x + h[4] * y + h[5]) / w};
        }
    }
}
