/*
 * Tests for ViewTemplateActivity, which takes its exam and SheetTemplate2 from static
 * ScanSessionHolder fields rather than intent extras, so each test sets those before building the
 * activity. The first test checks the drawn page markers, page navigation bounds, saving the shown
 * page as a JPEG named after the exam, and sharing it through a chooser. The second test sends
 * hand-built multi-touch events to the ZoomableImageView and checks that a finger left on the
 * sheet after a pinch does not pan it.
 */
package com.alveto.evalbeestudent.ui.exam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.components.ZoomableImageView;
import com.alveto.evalbeestudent.scanner.models.PageLayout;
import com.alveto.evalbeestudent.scanner.models.Point2Double;
import com.alveto.evalbeestudent.scanner.models.SheetDimension;
import com.alveto.evalbeestudent.scanner.models.SheetRenderer;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.alveto.evalbeestudent.scanner.scansheet.ScanTestSheets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import unnamed.ScanImageFiles;
import unnamed.ScanSessionHolder;

/**
 * Native graphics mode gives real pixels for the marker and background checks and lets the saved
 * JPEG be decoded.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewTemplateActivityTest {

    @Test
    public void drawsPagesThroughAndSavesThePageShown() throws Exception {
        ExamModelDto exam = new ExamModelDto();
        // The slash and the spaces in this name come out as underscores in the saved file name
        // "Unit_Test_1_A.jpg".
        exam.name = "Unit Test 1/A";
        exam.examId = 101L;
        ScanSessionHolder.examModel = exam;
        // The seed's template, given a second page like the first.
        SheetTemplate2 template = ScanTestSheets.template();
        // The private pageLayouts field is replaced by an array holding the first layout twice, so
        // both pages draw alike and navigation has two pages; renaming the field breaks this with
        // NoSuchFieldException.
        Field pageLayouts = SheetTemplate2.class.getDeclaredField("pageLayouts");
        pageLayouts.setAccessible(true);
        pageLayouts.set(template, new PageLayout[]{template.getPageLayouts()[0], template.getPageLayouts()[0]});
        ScanSessionHolder.sheetTemplate = template;

        ActivityController<ViewTemplateActivity> controller = Robolectric.buildActivity(ViewTemplateActivity.class).setup();
        ViewTemplateActivity activity = controller.get();

        // The page is drawn with a black marker where the undistorted page's geometry puts each.
        Bitmap page = activity.currentBitmap;
        SheetDimension dimension = new SheetRenderer().getPageDimension(ScanSessionHolder.sheetTemplate, 0);
        for (Point2Double[] row : dimension.sheetMarkers) {
            for (Point2Double p : row) {
                // OR-ing in 0xFF000000 forces full alpha, so only the red, green and blue channels
                // have to be black.
                assertEquals(Color.BLACK, page.getPixel((int) p.x, (int) p.y) | 0xFF000000);
            }
        }
        // A white pixel near the corner shows the background is not filled black.
        assertEquals(Color.WHITE, page.getPixel(2, 2));

        assertEquals(View.VISIBLE, activity.pageNavLayout.getVisibility());
        assertEquals("1/2", activity.pageNumberView.getText().toString());
        // On the first page only "next" is enabled; on the last page only "prev" is.
        assertTrue(!activity.prevButton.isEnabled() && activity.nextButton.isEnabled());
        activity.nextButton.performClick();
        assertEquals("2/2", activity.pageNumberView.getText().toString());
        assertTrue(activity.prevButton.isEnabled() && !activity.nextButton.isEnabled());
        // Past the last page it stays there.
        activity.nextButton.performClick();
        // pageIndex is zero-based, so 1 is the second page; the extra click leaves it there.
        assertEquals(1, activity.pageIndex);

        // Saving writes into the external files directory under ScanImageFiles.directoryName;
        // equal widths show the full current bitmap was written.
        shadowOf(activity).clickMenuItem(R.id.action_download_template);
        File saved = new File(activity.getExternalFilesDir(ScanImageFiles.directoryName), "Unit_Test_1_A.jpg");
        Bitmap decoded = BitmapFactory.decodeFile(saved.getAbsolutePath());
        assertNotNull(decoded);
        assertEquals(activity.currentBitmap.getWidth(), decoded.getWidth());

        // The save is followed by a dialog whose positive button starts a chooser that wraps an
        // ACTION_SEND intent.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The stream is a content URI from the app's FileProvider that points at the saved file,
        // not a file path.
        assertEquals("content://com.alveto.evalbeestudent.fileprovider/sheet_images/" + ScanImageFiles.directoryName + "/Unit_Test_1_A.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
    }

    /** A touch event with one finger per (x, y) pair. */
    private static MotionEvent touch(int action, float... xy) {
        // A trailing unpaired value is ignored, because xy.length / 2 rounds down.
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] places = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            // Pointer ids run 0, 1, and so on in argument order, so the second pair is pointer
            // index 1.
            fingers[i].id = i;
            fingers[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            places[i] = new MotionEvent.PointerCoords();
            places[i].x = xy[2 * i];
            places[i].y = xy[2 * i + 1];
            places[i].pressure = 1;
            places[i].size = 1;
        }
        // Times, meta state, button state, device, edge flags, source and flags are all zero, and
        // the x and y precision are 1.
        return MotionEvent.obtain(0, 0, action, fingers.length, fingers, places, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void afterAPinchTheFingerLeftOnTheSheetDoesNotPan() throws Exception {
        ExamModelDto exam = new ExamModelDto();
        exam.name = "Unit Test 1";
        ScanSessionHolder.examModel = exam;
        ScanSessionHolder.sheetTemplate = ScanTestSheets.template();
        ZoomableImageView sheet = Robolectric.buildActivity(ViewTemplateActivity.class).setup().get().imageView;
        // Pointer index 1 shifted into the action's index bits, so the POINTER_DOWN and POINTER_UP
        // actions below refer to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        sheet.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 60, 100));
        // The fingers start about 283 px apart (200 by 200) and end about 424 px apart (300 by
        // 300), a spread ratio of 1.5, so zoom should rise above 1.
        sheet.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | second, 60, 100, 260, 300));
        sheet.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 40, 80, 280, 320));
        sheet.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 10, 50, 310, 350));
        sheet.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | second, 10, 50, 310, 350));
        assertTrue(sheet.zoom > 1);
        float[] zoomed = new float[9];
        sheet.matrix.getValues(zoomed);
        // Only the first finger moves after the second lifts; an unchanged matrix, compared
        // element by element through Arrays.toString, means no pan was applied.
        sheet.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 90));
        float[] after = new float[9];
        sheet.matrix.getValues(after);
        assertEquals(Arrays.toString(zoomed), Arrays.toString(after));
    }
}
