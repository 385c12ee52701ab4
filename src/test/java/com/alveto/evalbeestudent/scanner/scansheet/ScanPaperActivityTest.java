/*
 * Scans a drawn page end to end and checks the result handed to the next screen. The test fills
 * the session holders, starts ScanPaperActivity with START_SCAN and PAGE_INDEX 0, and feeds it
 * camera frames of a page with roll 12, exam set 2 and four answered questions. It then checks the
 * intent the scanner started, the read held in ScanResultHolder, and the size of the captured
 * image.
 */
package com.alveto.evalbeestudent.scanner.scansheet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import unnamed.ScanResultHolder;
import unnamed.ScanSessionHolder;

/** Scanning: camera frames of a filled page are read, and the checked page opens with the read. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanPaperActivityTest {

    @Test
    public void framesOfAFilledPageAreReadAndOpenTheCheckedPage() throws Exception {
        SheetTemplate2 template = ScanTestSheets.template();
        // The activity's intent carries only flags, so the template and student are set in the
        // static holders before it is built.
        ScanSessionHolder.sheetTemplate = template;
        // Roll 12 is the same roll that is drawn on the page below.
        ScanSessionHolder.rollInfo = new StudentEnrolledDto("Green Valley High School", "org-greenvalley", "Asha Rao", "Class 10 A", 12, null);
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ScanPaperActivity.class)
                .putExtra("START_SCAN", true).putExtra("PAGE_INDEX", 0);

        // Answer option 0 is the roll block, so mark(q, ...) fills answer option q. That option is
        // read back as answer value q - 1: question 1's bubble 3 is checked at get(0) below.
        Intent checked = ScanTestSheets.scan(new ScanTestSheets.Page(template, 0).roll(12).examSet(2)
                .mark(1, 0, 3).mark(2, 0, 0, 2).mark(10, 0, 1).mark(17, 0, 0), start);
        assertEquals(CheckedSheetImageActivity.class.getName(), checked.getComponent().getClassName());
        assertEquals(0, checked.getIntExtra("PAGE_INDEX", -1));

        ResultItem read = ScanResultHolder.resultItem;
        assertEquals(2, read.getExamSet());
        // Question 18 (index 17) is never marked, so its all-false row shows an unanswered
        // question still gets a row.
        assertEquals(19, read.getAnswerValues().size());
        assertArrayEquals(new boolean[]{false, false, false, true}, read.getAnswerValues().get(0).getMarkedValues());
        assertArrayEquals(new boolean[]{true, false, true, false}, read.getAnswerValues().get(1).getMarkedValues());
        assertArrayEquals(new boolean[]{false, true, false, false, false}, read.getAnswerValues().get(9).getMarkedValues());
        assertArrayEquals(new boolean[]{true, false}, read.getAnswerValues().get(16).getMarkedValues());
        assertArrayEquals(new boolean[]{false, false}, read.getAnswerValues().get(17).getMarkedValues());
        // Every marker is drawn on this page, so none has to be predicted.
        assertTrue(ScanResultHolder.sheetDimension.getPredictedMarkers().isEmpty());
        // The frame is turned upright: the 640 x 480 sensor image becomes a 480 x 640 page.
        assertEquals(480, ScanResultHolder.capturedBitmap.getWidth());
        assertEquals(640, ScanResultHolder.capturedBitmap.getHeight());
    }
}
