/*
 * Drives the camera for one page scan. The back camera is opened with an NV21 preview, and each
 * frame that arrives while no other is being read goes to a single worker thread. There its
 * luminance plane is turned upright and given to SheetFrameReader. A read that finds the sheet
 * gets a colour copy of the frame and goes to ResultCollector. The first read the collector
 * returns sets finished, is posted to the main thread and stored in ScanResultHolder before
 * CheckedSheetImageActivity opens for the same page. The processing and finished flags are shared
 * between the camera callback and the worker, which is why they are volatile.
 */
package com.alveto.evalbeestudent.scanner.scansheet;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.scanner.models.ResultCollector;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetDimension;
import com.alveto.evalbeestudent.scanner.models.SheetResult;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.alveto.evalbeestudent.scanner.scansheet.cameraUtil.AutofitPreview;
import com.google.gson.Gson;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.ActivityTracker;
import unnamed.BaseActivity;
import unnamed.MultiPageScanState;
import unnamed.ResultCountListener;
import unnamed.ScanResultHolder;
import unnamed.ScanSessionHolder;

/**
 * Scans one page of the answer sheet (PAGE_INDEX; START_SCAN begins a new sheet) of the exam and
 * template in ScanSessionHolder: shows the camera preview, reads each preview frame on a worker
 * thread, hands every read to ResultCollector until a read repeats, then puts it in
 * ScanResultHolder and opens CheckedSheetImageActivity for the page.
 */
public class ScanPaperActivity extends BaseActivity implements Camera.PreviewCallback, ResultCountListener {

    /**
     * Request code that ties onRequestPermissionsResult to the camera request made in onResume.
     */
    public static final int CAMERA_PERMISSION_REQUEST = 7;
    /** Preview frames wider than this are not asked for; they only slow the reading down. */
    public static final int MAX_PREVIEW_WIDTH = 1920;

    public AutofitPreview preview;
    public TextView statusView;
    public TextView pageView;
    /**
     * Null whenever the camera is not held: startCamera sets it and stopCamera clears it, and
     * onPause calls stopCamera.
     */
    public Camera camera;
    /**
     * Preview size read back from the camera after setParameters, in sensor orientation, before
     * any turning.
     */
    public int previewWidth;
    public int previewHeight;
    /** Degrees the frames are turned clockwise to stand upright on the portrait screen. */
    public int rotation;
    public int pageIndex;
    public SheetTemplate2 sheetTemplate;
    public SheetFrameReader reader;
    public ResultCollector resultCollector;
    public ExecutorService executor;
    /**
     * processing allows at most one frame on the worker at a time; finished stops all reading and
     * reopening once a page result is confirmed.
     */
    public volatile boolean processing = false;
    public volatile boolean finished = false;
    /**
     * Carries status text and the confirmed result from the worker thread to the main thread,
     * where views and activities are handled.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The template the sheet's scan started with, with its answer keys. Each page scans a copy of
     * it, since the checked screen of a page that is not the last drops the keys of its copy.
     */
    public static SheetTemplate2 startTemplate;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_paper);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        preview = findViewById(R.id.preview_camera);
        statusView = findViewById(R.id.textView_scan_status);
        pageView = findViewById(R.id.textView_scan_page);

        // PAGE_INDEX is 0-based; the page label shows it plus one.
        pageIndex = getIntent().getIntExtra("PAGE_INDEX", 0);
        // A new sheet starts without any page or result left from an earlier scan.
        if (getIntent().getBooleanExtra("START_SCAN", false)) {
            MultiPageScanState.clear();
            ScanResultHolder.clear();
            startTemplate = ScanSessionHolder.sheetTemplate;
        }
        // A page opened without START_SCAN reuses the static startTemplate from the sheet's first
        // page; with none kept, there is nothing to scan against.
        if (startTemplate == null) {
            finish();
            return;
        }
        Gson gson = new Gson();
        // A deep copy made by a JSON round trip through Gson. It is put back into
        // ScanSessionHolder, so later screens change this page's copy and never startTemplate.
        sheetTemplate = ScanSessionHolder.sheetTemplate = gson.fromJson(gson.toJson(startTemplate), SheetTemplate2.class);
        // The page label appears only when the template has more than one page layout; page index
        // 1 of 3 passes 2 and 3 to the label's string.
        int pageCount = sheetTemplate.getPageLayouts().length;
        if (pageCount > 1) {
            pageView.setVisibility(View.VISIBLE);
            pageView.setText(getString(R.string.scan_page_of, pageIndex + 1, pageCount));
        }
        // Built once per page, because the reader takes the page's marker grid from the template
        // when it is constructed.
        reader = new SheetFrameReader(sheetTemplate, pageIndex);
        resultCollector = new ResultCollector(this);
        // A single worker thread reads frames strictly one after another; onDestroy shuts it down.
        executor = Executors.newSingleThreadExecutor();

        // The texture can become ready before or after the camera opens, so attachPreview is
        // called from both places and does nothing until both exist.
        preview.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface, int width, int height) {
                attachPreview();
            }

            @Override
            public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface, int width, int height) {
            }

            @Override
            public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
                // Returning true lets the view release the surface texture itself.
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {
            }
        });
        ActivityTracker.track(this);
    }

    @Override
    public void onResume() {
        // The camera is opened on every resume because onPause releases it; without permission,
        // the grant path in onRequestPermissionsResult opens it instead.
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            startCamera();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty result array, as when the request is cancelled, is handled like a refusal:
            // only a message is shown.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            } else {
                statusView.setText(R.string.msg_camera_permission_needed);
            }
        }
    }

    @Override
    public void onPause() {
        stopCamera();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // executor is null when onCreate returned early with no template; shutdownNow interrupts a
        // read in progress and drops a queued one.
        if (executor != null) {
            executor.shutdownNow();
        }
        super.onDestroy();
    }

    public void startCamera() {
        // Prevents opening twice across repeated resumes, and reopening after a page result was
        // confirmed.
        if (camera != null || finished) {
            return;
        }
        try {
            // Camera.open opens the first back-facing camera; it throws when the camera cannot be
            // reached and returns null when there is none, and both cases end with a status
            // message.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            statusView.setText(R.string.msg_scan_no_camera);
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        // When no size is at most MAX_PREVIEW_WIDTH wide, the camera's default preview size stays.
        Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        // NV21 is the layout rotateLuminance and toBitmap expect: the full luminance plane, then
        // interleaved V and U samples.
        parameters.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        camera.setParameters(parameters);
        Camera.Size previewSize = camera.getParameters().getPreviewSize();
        previewWidth = previewSize.width;
        previewHeight = previewSize.height;
        // The screen is fixed in portrait, so the preview is turned by the back sensor's
        // orientation, and each frame is later turned by the same amount before it is read.
        rotation = backCameraOrientation();
        camera.setDisplayOrientation(rotation);
        // At 90 or 270 degrees the shown preview stands rotated, so width and height swap in the
        // aspect ratio: a 1920 x 1080 preview is laid out as 1080 by 1920.
        if (rotation % 180 == 0) {
            preview.setAspectRatio(previewWidth, previewHeight);
        } else {
            preview.setAspectRatio(previewHeight, previewWidth);
        }
        attachPreview();
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    public void stopCamera() {
        if (camera != null) {
            // The callback is removed before the preview stops, so no frame is delivered for a
            // released camera.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public void attachPreview() {
        if (camera != null && preview.isAvailable()) {
            try {
                camera.setPreviewTexture(preview.getSurfaceTexture());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /** The largest size not wider than MAX_PREVIEW_WIDTH. */
    public static Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        // Compares by pixel count among sizes at most 1920 wide: from 3840x2160, 1920x1080 and
        // 1280x720 it returns 1920x1080. Returns null for a null list or when every size is wider.
        Camera.Size best = null;
        if (sizes == null) {
            return null;
        }
        for (Camera.Size size : sizes) {
            if (size.width <= MAX_PREVIEW_WIDTH && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    /** The back camera's sensor orientation; 0 when the device describes no camera. */
    public static int backCameraOrientation() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first back-facing camera by id, the one Camera.open with no argument opens.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return info.orientation;
            }
        }
        return 0;
    }

    /** Frames that arrive while one is being read, or after the page is read, are skipped. */
    @Override
    public void onPreviewFrame(final byte[] data, Camera cam) {
        // Frames shorter than one luminance plane (width x height bytes) are dropped, because
        // rotateLuminance reads that many bytes.
        if (finished || processing || data == null || data.length < previewWidth * previewHeight) {
            return;
        }
        // Set on the callback side before queuing and cleared in finally on the worker, so a read
        // that throws does not block every later frame.
        processing = true;
        // Size and rotation are copied now, so the worker uses the values that belong to this
        // frame.
        final int width = previewWidth;
        final int height = previewHeight;
        final int turn = rotation;
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    readFrame(data, width, height, turn);
                } finally {
                    processing = false;
                }
            }
        });
    }

    /** Runs on the worker thread. */
    public void readFrame(byte[] nv21, int width, int height, int turn) {
        // Size after turning: a 1920 x 1080 preview at 90 degrees gives a frame 1080 wide and 1920
        // tall.
        boolean upright = turn % 180 == 0;
        int frameWidth = upright ? width : height;
        int frameHeight = upright ? height : width;
        // The bitmap argument is null; the colour image is built only once the sheet is found, so
        // frames that miss it skip the conversion.
        SheetResult read = reader.read(rotateLuminance(nv21, width, height, turn), frameWidth, frameHeight, null);
        if (read == null) {
            showStatus(getString(R.string.msg_scan_hint));
            return;
        }
        // Taken right after read, while the reader still holds this frame's markers.
        SheetDimension dimension = reader.sheetDimension;
        read.checkedBitmap = toBitmap(nv21, width, height, turn);
        // addResult returns the confirmed read, or null while it is still gathering reads.
        final SheetResult confirmed = resultCollector.addResult(read);
        if (confirmed != null) {
            // Set on the worker before posting, so frames that arrive meanwhile are skipped and
            // only one result opens the checked screen.
            finished = true;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    openCheckedSheet(confirmed, dimension);
                }
            });
        }
    }

    public void openCheckedSheet(SheetResult confirmed, SheetDimension dimension) {
        stopCamera();
        // The checked screen takes the result, markers and image from ScanResultHolder; only the
        // page index travels in the intent.
        ScanResultHolder.resultItem = new ResultItem(confirmed.getMarkedAnswers(), sheetTemplate.getSectionsInSubject(), confirmed.getExamSet());
        ScanResultHolder.sheetDimension = dimension;
        ScanResultHolder.capturedBitmap = confirmed.getCheckedBitmap();
        Intent intent = new Intent(this, CheckedSheetImageActivity.class);
        intent.putExtra("PAGE_INDEX", pageIndex);
        startActivity(intent);
        finish();
    }

    @Override
    public void onResultCountChanged(int count) {
        // Called by ResultCollector, which addResult reaches on the worker thread; showStatus
        // posts the text to the main thread.
        showStatus(getString(R.string.msg_scan_reading));
    }

    private void showStatus(final String text) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                statusView.setText(text);
            }
        });
    }

    /** The luminance plane of an NV21 frame, turned clockwise by turn degrees (0, 90, 180, 270). */
    public static byte[] rotateLuminance(byte[] nv21, int width, int height, int turn) {
        // The output has the same width*height size; rotatedIndex places each pixel. With turn 90,
        // the top-left pixel of a 4 x 3 frame lands at index 2, the top-right corner of the 3-wide
        // result.
        byte[] out = new byte[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                out[rotatedIndex(x, y, width, height, turn)] = nv21[y * width + x];
            }
        }
        return out;
    }

    /** The NV21 frame in colour, turned like rotateLuminance. */
    public static Bitmap toBitmap(byte[] nv21, int width, int height, int turn) {
        int[] pixels = new int[width * height];
        // A frame shorter than 1.5 bytes per pixel has no chroma; u and v then stay at 128 and the
        // image comes out grey.
        boolean hasChroma = nv21.length >= width * height * 3 / 2;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = nv21[y * width + x] & 0xFF;
                int v = 128, u = 128;
                if (hasChroma) {
                    // Chroma follows the luminance plane as V,U pairs, one pair for each 2 x 2
                    // block: pixel (5, 3) uses the pair at width*height + 1*width + 4.
                    int uv = width * height + (y / 2) * width + (x / 2) * 2;
                    v = nv21[uv] & 0xFF;
                    u = nv21[uv + 1] & 0xFF;
                }
                // YUV to RGB with BT.601 coefficients: luma 100 with v 150 gives r = 100 +
                // 1.402*22, about 131. clamp keeps results that overshoot inside 0..255.
                int r = clamp(Math.round(luma + 1.402f * (v - 128)));
                int g = clamp(Math.round(luma - 0.344f * (u - 128) - 0.714f * (v - 128)));
                int b = clamp(Math.round(luma + 1.772f * (u - 128)));
                pixels[rotatedIndex(x, y, width, height, turn)] = 0xFF000000 | (r << 16) | (g << 8) | b;
            }
        }
        boolean upright = turn % 180 == 0;
        // At 90 or 270 degrees the bitmap takes the swapped size, matching rotateLuminance.
        return Bitmap.createBitmap(pixels, upright ? width : height, upright ? height : width, Bitmap.Config.ARGB_8888);
    }

    private static int rotatedIndex(int x, int y, int width, int height, int turn) {
        // Maps pixel (x, y) of a width x height frame to its index in the turned image, whose rows
        // are height long for 90 and 270 and width long otherwise. Any other turn value is handled
        // like 0.
        switch (turn) {
            case 90:
                return x * height + (height - 1 - y);
            case 180:
                return (height - 1 - y) * width + (width - 1 - x);
            case 270:
                return (width - 1 - x) * height + y;
            default:
                return y * width + x;
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(255, value));
    }
}
