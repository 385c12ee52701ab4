/*
 * Tests SheetFrameReader directly on 360 x 480 upright luminance photos of filled pages. It covers
 * prediction of hidden markers and their photo positions, the loss of every marker, faint and
 * smudged marks, and reading roll digits and exam sets. setUp reloads the template each time, so
 * tests may change it freely.
 */
package com.alveto.evalbeestudent.scanner.scansheet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;

import com.alveto.evalbeestudent.scanner.models.Point2Double;
import com.alveto.evalbeestudent.scanner.models.Point2Integer;
import com.alveto.evalbeestudent.scanner.models.SheetResult;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;

/** The reading rules: markers found and predicted, faint against filled marks, roll digits, exam set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SheetFrameReaderTest {
    static final int W = 360, H = 480;
    SheetTemplate2 template;
    SheetFrameReader reader;

    @Before
    public void setUp() throws Exception {
        template = ScanTestSheets.template();
        // The reader is built for page 0 of the template.
        reader = new SheetFrameReader(template, 0);
    }

    private SheetResult read(ScanTestSheets.Page page) {
        return reader.read(ScanTestSheets.photo(page, W, H), W, H, null);
    }

    private boolean[] marks(SheetResult result, int q) {
        // Question q is answer option q on the page but entry q - 1 in the marked answers.
        return result.getMarkedAnswers().get(q - 1).getMarkedValues();
    }

    @Test
    public void missingMarkersArePredictedFromTheirNeighbours() {
        ScanTestSheets.Page page = new ScanTestSheets.Page(template, 0).roll(12).examSet(1)
                .mark(1, 0, 2).mark(10, 0, 4).mark(16, 0, 1).hideMarker(0, 0).hideMarker(2, 1);
        SheetResult result = read(page);

        // Predicted markers are given as x = column, y = row. Hiding marker [row 2][column 1] is
        // reported as (1, 2).
        ArrayList<Point2Integer> predicted = reader.sheetDimension.getPredictedMarkers();
        assertEquals(2, predicted.size());
        Matrix placement = ScanTestSheets.placement(page, W, H);
        for (Point2Integer p : predicted) {
            assertTrue((p.x == 0 && p.y == 0) || (p.x == 1 && p.y == 2));
            Point2Double ideal = page.dimension.sheetMarkers[p.y][p.x];
            float[] expected = {(float) ideal.x, (float) ideal.y};
            // Where the marker should be is its ideal page point mapped through the same placement
            // that drew the photo. A prediction within 2 px of it counts.
            placement.mapPoints(expected);
            Point2Double found = reader.sheetDimension.sheetMarkers[p.y][p.x];
            assertEquals(expected[0], found.x, 2.0);
            assertEquals(expected[1], found.y, 2.0);
        }
        assertEquals(12, result.getRollNumber());
        assertArrayEquals(new boolean[]{false, false, true, false}, marks(result, 1));
        assertArrayEquals(new boolean[]{false, false, false, false, true}, marks(result, 10));
        assertArrayEquals(new boolean[]{false, true}, marks(result, 16));
        assertEquals(19, result.getMarkedAnswers().size());

        // A page without its markers is not read.
        byte[] blank = new byte[W * H];
        java.util.Arrays.fill(blank, (byte) 250);
        // The same reader is reused, so failure reflects this blank read, which found no markers.
        assertNull(reader.read(blank, W, H, null));
        assertEquals(SheetFrameReader.FAIL_MARKERS, reader.failure);
    }

    @Test
    public void aFaintMarkCountsAloneButNotBesideAFilledOne() {
        // Grey 125 is a faint mark and 215 is near white.
        SheetResult result = read(new ScanTestSheets.Page(template, 0).roll(12).examSet(1)
                .mark(1, 0, 0).mark(1, 125, 2)   // filled A, faint C
                .mark(2, 125, 1)                 // faint B alone
                .mark(3, 215, 3));               // a smudge
        assertArrayEquals(new boolean[]{true, false, false, false}, marks(result, 1));
        assertArrayEquals(new boolean[]{false, true, false, false}, marks(result, 2));
        assertArrayEquals(new boolean[]{false, false, false, false}, marks(result, 3));
    }

    @Test
    public void rollDigitsAndExamSetAreReadFromTheirBlocks() {
        template.getAnswerOptions().get(0).subIndex = 1;   // the block's first row holds digit 1
        // The reader is rebuilt after subIndex changes, so the reader and the page both use the
        // shifted block.
        reader = new SheetFrameReader(template, 0);
        SheetResult result = read(new ScanTestSheets.Page(template, 0).roll(407).examSet(2));
        assertEquals(407, result.getRollNumber());
        assertEquals(2, result.getExamSet());

        // Two digits in one column, and two exam sets, are not read.
        result = read(new ScanTestSheets.Page(template, 0).roll(407).roll(408).examSet(1, 2));
        // -1 stands for an unreadable roll or exam set.
        assertEquals(-1, result.getRollNumber());
        assertEquals(-1, result.getExamSet());

        result = read(new ScanTestSheets.Page(template, 0).roll(407));
        assertEquals(-1, result.getExamSet());
        // With only one exam set configured, an unmarked block still reads as set 1.
        template.getTemplateParams().setExamSets(1);
        assertEquals(1, read(new ScanTestSheets.Page(template, 0).roll(407)).getExamSet());
    }
}
