/*
 * Builds scanner test input: the unit-test sheet template from the stub seed, a rendered page that
 * callers fill in, and that page photographed as luminance bytes or as an NV21 camera frame. A
 * Page owns a mutable bitmap, its canvas and the page geometry; mark, roll, examSet and hideMarker
 * paint on it and return the page so calls chain. placement fixes where the page lands in the
 * photo, so tests can map ideal points to photo points. scan opens the activity with a faked back
 * camera and feeds frames until a screen is started.
 */
package com.alveto.evalbeestudent.scanner.scansheet;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.Looper;

import com.alveto.evalbeestudent.scanner.models.AnswerOption;
import com.alveto.evalbeestudent.scanner.models.BubblePointCalculator;
import com.alveto.evalbeestudent.scanner.models.Point2Double;
import com.alveto.evalbeestudent.scanner.models.Point2Integer;
import com.alveto.evalbeestudent.scanner.models.SheetDimension;
import com.alveto.evalbeestudent.scanner.models.SheetRenderer;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

/** The stub server's sheet template, a page of it drawn by SheetRenderer and filled in, and its photo as camera frames. */
public class ScanTestSheets {

    /**
     * Reads templates.unit-test-sheet from /stub-seed.json on the test classpath.
     * Try-with-resources closes the reader even when parsing fails.
     */
    public static SheetTemplate2 template() throws Exception {
        try (InputStreamReader in = new InputStreamReader(ScanTestSheets.class.getResourceAsStream("/stub-seed.json"), "UTF-8")) {
            return new Gson().fromJson(JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("templates")
                    .get("unit-test-sheet"), SheetTemplate2.class);
        }
    }

    /**
     * Holds one drawn page. Its bitmap, dimension and calculator all come from the same template
     * and page index, so painted points match the geometry the reader expects.
     */
    public static class Page {
        public final SheetTemplate2 template;
        public final int pageIndex;
        public final Bitmap bitmap;
        public final SheetDimension dimension;
        final BubblePointCalculator calculator;
        final Canvas canvas;

        public Page(SheetTemplate2 template, int pageIndex) {
            this.template = template;
            this.pageIndex = pageIndex;
            SheetRenderer renderer = new SheetRenderer();
            // A Canvas can only draw on a mutable bitmap, hence the ARGB_8888 mutable copy of the
            // render.
            bitmap = renderer.renderBitmap(RuntimeEnvironment.getApplication(), template, pageIndex).copy(Bitmap.Config.ARGB_8888, true);
            dimension = renderer.getPageDimension(template, pageIndex);
            calculator = new BubblePointCalculator(dimension);
            canvas = new Canvas(bitmap);
        }

        /**
         * The dot's radius is 0.42 of the bubble size, so its diameter of 0.84 bubbles stays
         * inside the bubble's outline. grey runs 0 to 255 on all three channels.
         */
        void dot(Point2Double p, int grey) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.rgb(grey, grey, grey));
            canvas.drawCircle((float) p.x, (float) p.y, (float) (dimension.bubbleSize * 0.42), paint);
        }

        /** Fills bubbles of question q; grey 0 is black, a higher grey a fainter mark. */
        public Page mark(int q, int grey, int... bubbles) {
            // Bubble indices are 0-based within the question, for example b = 3 is the fourth
            // option. An index past the question's options throws ArrayIndexOutOfBoundsException.
            Point2Double[] points = calculator.getOptionPoints(template.getAnswerOptions().get(q), template.getColumnWidthInBubbles(pageIndex));
            for (int b : bubbles) {
                dot(points[b], grey);
            }
            return this;
        }

        /**
         * Draws one dot for each digit of roll in answer option 0's block. The column in that
         * option is 1-based, hence column - 1 when picking its column width. Calling roll twice
         * leaves both rolls' dots on the page.
         */
        public Page roll(long roll) {
            AnswerOption id = template.getAnswerOptions().get(0);
            for (Point2Double p : calculator.getRollPoints(roll, new Point2Integer(id.column, id.row),
                    template.getTemplateParams().getRollDigits(), template.getColumnWidthInBubbles(pageIndex)[id.column - 1], id.subIndex)) {
                dot(p, 0);
            }
            return this;
        }

        /**
         * Exam sets are 1-based, so set 2 fills the second bubble, points[1].
         */
        public Page examSet(int... sets) {
            Point2Double[] points = calculator.getOptionPoints(template.getExamSetOption(), template.getColumnWidthInBubbles(pageIndex));
            for (int s : sets) {
                dot(points[s - 1], 0);
            }
            return this;
        }

        /** Paints marker [row][column] over in white. */
        public Page hideMarker(int row, int column) {
            Point2Double p = dimension.sheetMarkers[row][column];
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            float h = (float) dimension.bubbleSize;
            // The white square is two bubble sizes wide, centred on the marker.
            canvas.drawRect((float) p.x - h, (float) p.y - h, (float) p.x + h, (float) p.y + h, white);
            return this;
        }
    }

    /** The photo puts the page at 90 % of the frame, turned 2 degrees, on a grey table. */
    public static Matrix placement(Page page, int width, int height) {
        // Scale: a 480 x 640 page in a 360 x 480 photo gives min(0.75, 0.75) x 0.9 = 0.675, a 324
        // x 432 page. The translation is then (18, 24).
        float scale = 0.9f * Math.min((float) width / page.bitmap.getWidth(), (float) height / page.bitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The rotation pivots on the origin after scaling, so the translate centres the unrotated
        // box. The turned page sits slightly off centre.
        matrix.postRotate(2f);
        matrix.postTranslate((width - page.bitmap.getWidth() * scale) / 2f, (height - page.bitmap.getHeight() * scale) / 2f);
        return matrix;
    }

    /** The luminance of the upright photo, one byte a pixel. */
    public static byte[] photo(Page page, int width, int height) {
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        // Grey 110 is the table around the page.
        canvas.drawColor(Color.rgb(110, 110, 110));
        canvas.drawBitmap(page.bitmap, placement(page, width, height), new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG));
        int[] pixels = new int[width * height];
        photo.getPixels(pixels, 0, width, 0, 0, width, height);
        byte[] lum = new byte[width * height];
        for (int i = 0; i < pixels.length; i++) {
            // These are the BT.601 luma weights. Values over 127 wrap to negative bytes, so white
            // (255) is stored as -1 and readers must mask with 0xFF.
            lum[i] = (byte) Math.round(0.299 * Color.red(pixels[i]) + 0.587 * Color.green(pixels[i]) + 0.114 * Color.blue(pixels[i]));
        }
        return lum;
    }

    /** The NV21 frame of a sensor turned 90 degrees: sensor (x, y) is upright (sensorHeight - 1 - y, x). */
    public static byte[] nv21Frame(Page page, int sensorWidth, int sensorHeight) {
        // The upright photo is sensorHeight wide and sensorWidth tall, for example 480 x 640 for a
        // 640 x 480 sensor.
        byte[] upright = photo(page, sensorHeight, sensorWidth);
        // NV21 is a full-size Y plane followed by interleaved V/U at quarter resolution, so the
        // frame is 1.5 bytes a pixel. Chroma is left at 128, which is neutral, so the frame is
        // grey.
        byte[] frame = new byte[sensorWidth * sensorHeight * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 128);
        for (int y = 0; y < sensorHeight; y++) {
            for (int x = 0; x < sensorWidth; x++) {
                // Upright rows are sensorHeight wide. Sensor (0, 0) of a 640 x 480 sensor reads
                // upright (479, 0), its index 0 x 480 + 479.
                frame[y * sensorWidth + x] = upright[x * sensorHeight + (sensorHeight - 1 - y)];
            }
        }
        return frame;
    }

    public static void waitUntil(BooleanSupplier done) {
        com.alveto.evalbeestudent.HomeTestSupport.waitUntil(done);
        // Idling the main looper afterwards runs whatever the finished work posted to it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ScanPaperActivity as the app starts it, with the camera permission and a back camera turned 90 degrees. */
    public static ScanPaperActivity openScanner(Intent start) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        info.orientation = 90;
        // Camera id 0 faces back and is mounted at 90 degrees, which is the turn that nv21Frame
        // builds into its frames.
        ShadowCamera.addCameraInfo(0, info);
        // setup() takes the activity through create, start and resume before the camera is used.
        return Robolectric.buildActivity(ScanPaperActivity.class, start).setup().get();
    }

    /** Feeds the page as camera frames until the scanner opens the next screen; returns that intent. */
    public static Intent scan(Page page, Intent start) {
        ScanPaperActivity activity = openScanner(start);
        // The frame must match the activity's own preview size, so it is built after the activity
        // opens.
        byte[] frame = nv21Frame(page, activity.previewWidth, activity.previewHeight);
        // Feeds at most five frames. peekNextStartedActivity leaves the intent in place, so the
        // final get still returns it, or null if no screen opened in five frames.
        for (int i = 0; i < 5 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            feed(activity, frame);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    public static void feed(ScanPaperActivity activity, byte[] frame) {
        shadowOf(activity.camera).invokePreviewCallback(frame);
        // Waits for each frame to finish processing, so the next frame is not fed while the last
        // is still being read.
        waitUntil(() -> !activity.processing);
    }
}
