/*
 * Feeds SheetResult reads into a ResultCollector and checks what addResult returns. It returns
 * null while a read is only buffered, the very same object when a read repeats a buffered one, and
 * a merged result once a fourth differing read arrives. Each read built here has a single
 * four-option answer and a small bitmap.
 */
package com.alveto.evalbeestudent.scanner.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** ResultCollector: a read is confirmed when it repeats a buffered one, or merged from the buffer. */
@RunWith(RobolectricTestRunner.class)
public class ResultCollectorTest {

    /**
     * The flags are the marked values of the one four-option answer. The 2×2 bitmap lets the test
     * see whether the collector recycles it.
     */
    private static SheetResult read(long roll, boolean... flags) {
        ArrayList<AnswerValue> answers = new ArrayList<>();
        answers.add(new AnswerValue(AnswerOption.AnswerOptionType.FOUROPTION, 1, flags, 0, 0, null));
        return new SheetResult(roll, answers, 1, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
    }

    @Test
    public void aRepeatedReadIsConfirmedAndOthersAreBuffered() {
        final int[] counts = {0};
        // The listener stores the buffered count it is handed, which is 1 after the first read.
        ResultCollector collector = new ResultCollector(count -> counts[0] = count);
        SheetResult first = read(12, true, false, false, false);
        Bitmap firstBitmap = first.checkedBitmap;

        assertNull(collector.addResult(first));
        assertEquals(1, counts[0]);
        // A buffered read's bitmap is recycled, while the confirming read further down keeps its
        // bitmap.
        assertTrue(firstBitmap.isRecycled());
        // Another roll number with the same marks is another sheet.
        assertNull(collector.addResult(read(13, true, false, false, false)));
        // Other marks under the same roll number do not match either.
        assertNull(collector.addResult(read(12, false, true, false, false)));
        assertEquals(3, collector.getCount());

        SheetResult again = read(12, true, false, false, false);
        assertSame(again, collector.addResult(again));
        assertNotNull(again.checkedBitmap);
        // Confirming a read empties the buffer, so the count goes from 3 to 0. A null read
        // afterwards just returns null.
        assertEquals(0, collector.getCount());
        assertNull(collector.addResult(null));
    }

    @Test
    public void afterThreeDifferentReadsTheFourthTakesWhatTheSecondAndThirdAgreeOn() {
        ResultCollector collector = new ResultCollector(null);
        collector.addResult(read(5, false, false, false, false));
        collector.addResult(read(12, true, true, false, false));
        collector.addResult(read(12, true, false, true, false));

        // Rolls 5, 12 and 12 are buffered, and this fourth read has roll 40. The merged result
        // takes roll 12, the one shared by the second and third reads.
        SheetResult merged = collector.addResult(read(40, false, true, false, true));
        assertEquals(12, merged.getRollNumber());
        // Flags 0 and 3 agree in reads 2 and 3; flags 1 and 2 keep the fourth read's values.
        assertArrayEquals(new boolean[]{true, true, false, false}, merged.getMarkedAnswers().get(0).getMarkedValues());
        assertEquals(0, collector.getCount());
    }
}
