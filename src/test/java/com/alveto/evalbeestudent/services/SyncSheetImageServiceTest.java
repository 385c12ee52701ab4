/*
 * Checks the sheet image sync round trip against the stub server, with app storage pointed at a
 * temporary folder. A saved JPEG page and its repository row are synced: the row then reads
 * synced, the file appears in server storage under the org, exam, upload id, roll and page, and
 * one UPDATE_SHEET_IMAGE is broadcast. After the row and file are deleted, a second sync brings
 * both back with the same upload id and file size.
 */
package com.alveto.evalbeestudent.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;

import com.alveto.evalbeestudent.database.SheetImageModel;
import com.alveto.evalbeestudent.database.repositories.ResultRepository;
import com.alveto.evalbeestudent.scanner.models.SheetRenderer;
import com.alveto.evalbeestudent.scanner.scansheet.ScanTestSheets;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.StubTokens;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;
import unnamed.ScanImageFiles;

/** The sheet image sync: a saved page is uploaded and recorded, and a fresh install downloads it again. */
@RunWith(RobolectricTestRunner.class)
public class SyncSheetImageServiceTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    /** Starts the sync as the app does and runs the started service on a worker thread to its end. */
    private void sync(Application app) {
        // Exam 102 and roll 12 match the row saved below.
        SyncSheetImageService.startDownload(app, "org-greenvalley", 102, 12, false);
        // getNextStartedService consumes the intent, so each sync picks up only its own start.
        Intent intent = shadowOf(app).getNextStartedService();
        SyncSheetImageService service = Robolectric.buildService(SyncSheetImageService.class, intent).create().get();
        // The service runs on its own thread so waitUntil can keep idling the main looper for any
        // work the service posts there.
        Thread worker = new Thread(() -> service.onHandleIntent(intent));
        worker.start();
        ScanTestSheets.waitUntil(() -> !worker.isAlive());
    }

    private static int imageUpdates(Application app) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            // Broadcasts accumulate over the test, so the count is 1 after the first sync and 2
            // after the second.
            n += "UPDATE_SHEET_IMAGE".equals(i.getAction()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void aPageImageIsUploadedThenDownloadedOnAFreshInstall() throws Exception {
        // Storage paths are resolved under the temporary folder, so the server copy can be read
        // from disk.
        System.setProperty("app.storage.dir", storage.getRoot().getPath());
        StubServer.ensureStarted();
        StubServer.reset();
        FirebaseAuth.getInstance().signInWithCustomToken(StubTokens.issueCustomToken("asha@student.example"));
        ScanTestSheets.waitUntil(() -> FirebaseAuth.getInstance().getCurrentUser() != null);
        Application app = RuntimeEnvironment.getApplication();
        ResultRepository repository = ResultRepository.getInstance(app);

        String folder = ScanImageFiles.getImageFolderPath(app, 102);
        new File(folder).mkdirs();
        String path = ScanImageFiles.getImagePath(folder, 12, 0);
        Bitmap page = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(path)) {
            page.compress(Bitmap.CompressFormat.JPEG, 50, out);
        }
        long size = new File(path).length();
        String dimension = new Gson().toJson(new SheetRenderer().getPageDimension(ScanTestSheets.template(), 0));
        repository.saveOrUpdateSheetImage(new SheetImageModel(102, 12, 0, dimension, path, false, 777));

        sync(app);
        assertTrue(repository.getSheetImage(102, 12, 0).isSynced());
        // The server file is named uploadId_roll_page, here 777_12_0.jpg, under the org and exam
        // 102. Equal lengths show the whole JPEG arrived.
        assertEquals(size, new File(storage.getRoot(), "sheet-store.example/ScanImages/org-greenvalley/102/777_12_0.jpg").length());
        JsonObject record = StubServer.state().getAsJsonArray("sheetImages").get(0).getAsJsonObject();
        assertEquals(777, record.get("uploadId").getAsLong());
        assertEquals(1, imageUpdates(app));

        // A fresh install has neither the row nor the file.
        repository.deleteSheetImages(102, 12);
        assertFalse(new File(path).exists());
        sync(app);
        // The row is written asynchronously after the download, so this waits for it to exist.
        ScanTestSheets.waitUntil(() -> repository.getSheetImage(102, 12, 0) != null);
        SheetImageModel downloaded = repository.getSheetImage(102, 12, 0);
        assertTrue(downloaded.isSynced());
        assertEquals(777, downloaded.getUploadId());
        assertEquals(size, new File(downloaded.getImagePath()).length());
        assertEquals(2, imageUpdates(app));
    }
}
