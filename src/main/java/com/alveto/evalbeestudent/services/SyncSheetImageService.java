/*
 * Keeps the scanned answer-sheet images of one exam and roll number in step between the device and
 * Firebase Storage. A start with ACTION_DOWNLOAD_IMAGES checks the stored record for page 0. If
 * that record exists and is not synced, every local page is uploaded and then recorded with the
 * server, one at a time, blocking on each. Otherwise the server's image list is fetched, and pages
 * missing or stale locally are downloaded and saved to the database. Uploads and downloads build
 * the same storage path from org, exam, upload id, roll number and page index, and each page that
 * completes either way is announced by an UPDATE_SHEET_IMAGE broadcast.
 */
package com.alveto.evalbeestudent.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alveto.evalbeestudent.clients.dataModels.SheetImageDto;
import com.alveto.evalbeestudent.clients.reports.GetSheetImagesRequest;
import com.alveto.evalbeestudent.database.SheetImageModel;
import com.alveto.evalbeestudent.database.repositories.ResultRepository;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.File;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import unnamed.ResultCallback;
import unnamed.ScanImageFiles;
import unnamed.SheetImageUploadRequest;
import unnamed.WaitState;

public class SyncSheetImageService extends IntentService {

    /**
     * Root folder of every stored image; upload and download both build paths under it, so
     * changing it hides images already stored under the old name.
     */
    public static String STORAGE_FOLDER = "ScanImages";
    /**
     * Kept so the download listeners can reach the service through getServiceContext.
     */
    public Context context = this;

    public SyncSheetImageService() {
        super("DownloadImageService");
    }

    /**
     * The action and extra keys here must match those read in onHandleIntent, which ignores the
     * intent otherwise.
     */
    public static void startDownload(Context context, String orgId, long examId, long rollNo, boolean isForceUpdate) {
        Intent intent = new Intent(context, SyncSheetImageService.class);
        intent.setAction("ACTION_DOWNLOAD_IMAGES");
        intent.putExtra("EXAM_ID", examId);
        intent.putExtra("ROLL_NUMBER", rollNo);
        intent.putExtra("ORG_ID", orgId);
        intent.putExtra("FORCE_REFRESH", isForceUpdate);
        context.startService(intent);
    }

    public final void broadcastImageUpdate(long examId, long rollNo, int pageIndex) {
        Intent intent = new Intent("UPDATE_SHEET_IMAGE");
        intent.putExtra("EXAM_ID", examId);
        intent.putExtra("ROLL_NUMBER", rollNo);
        intent.putExtra("PAGE_INDEX", pageIndex);
        sendBroadcast(intent);
    }

    /**
     * Downloads one page into the exam's local image folder and, once the file is written,
     * replaces that page's database record with a synced one and broadcasts the update. The
     * download is asynchronous, so this returns as soon as it has started; a failed download
     * leaves the database as it was.
     */
    public final void downloadImage(String orgId, long examId, SheetImageDto sheetImageDto) {
        String imageFolderPath = ScanImageFiles.getImageFolderPath(context, examId);
        try {
            File file = new File(imageFolderPath);
            if (!file.exists()) {
                // Created beforehand because getFile writes into a file inside this folder.
                file.mkdirs();
            }

            FirebaseStorage client = FirebaseStorage.getInstance("gs://sheet-store.example");
            String imagePath = ScanImageFiles.getImagePath(imageFolderPath, sheetImageDto.rollNumber, sheetImageDto.pageIndex);

            // Example: org o1, exam 42, upload id 7, roll 15, page 0 gives
            // ScanImages/o1/42/7_15_0.jpg.
            StorageReference imageRef = client.getReference().child(STORAGE_FOLDER + "/" + orgId + "/" + examId + "/" +
                    sheetImageDto.uploadId + "_" + sheetImageDto.rollNumber + "_" + sheetImageDto.pageIndex + ".jpg");
            imageRef.getFile(new File(imagePath))
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(Exception exception) {
                        }
                    }).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {

                            // Deleting before saving leaves one record for this exam, roll number
                            // and page, now pointing at the downloaded file and marked synced.
                            ResultRepository resultRepository = ResultRepository.getInstance(getServiceContext(SyncSheetImageService.this));
                            // Delete the image from the database
                            resultRepository.deleteSheetImage(examId, sheetImageDto.rollNumber, sheetImageDto.pageIndex);
                            SheetImageModel sheetImageModel = new SheetImageModel(examId, sheetImageDto.rollNumber, sheetImageDto.pageIndex,
                                    sheetImageDto.sheetDimensionJson, imagePath, true, sheetImageDto.uploadId);
                            sheetImageModel.setSynced(true);
                            // Save the downloaded image in the database
                            resultRepository.saveOrUpdateSheetImage(sheetImageModel);
                            sendImageUpdate(SyncSheetImageService.this, examId, sheetImageDto.rollNumber, sheetImageDto.pageIndex);

                        }
                    }).addOnProgressListener(new OnProgressListener<FileDownloadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(FileDownloadTask.TaskSnapshot taskSnapshot) {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A page is downloaded when forced, when no local record exists, or when the local record is
     * synced but has a different upload id from the server's. For example, a local synced id 5
     * against server id 6 downloads, while an unsynced local page is kept unless forced.
     */
    public final void downloadImages(String orgId, long examId, ArrayList<SheetImageDto> sheetImageDtoList, boolean isForceUpdate) {
        for (SheetImageDto sheetImageDto : sheetImageDtoList) {
            SheetImageModel sheetImageModel = ResultRepository.getInstance(this).getSheetImage(
                    examId, sheetImageDto.rollNumber, sheetImageDto.pageIndex);
            // If the image is not already in database, or forced to download image
            if (isForceUpdate || sheetImageModel == null || (sheetImageModel.isSynced() &&
                    sheetImageModel.getUploadId() != sheetImageDto.uploadId)) {
                downloadImage(orgId, examId, sheetImageDto);
            }
        }
    }

    /**
     * The server's answer is taken as an ArrayList of SheetImageDto; a failed call, null data or
     * an empty list starts no downloads.
     */
    public final void fetchSheetImages(String orgId, long examId, long rollNo, boolean isForceUpdate) {
        new GetSheetImagesRequest(SyncSheetImageService.this, examId, rollNo, new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {
                if (success && data != null) {
                    ArrayList<SheetImageDto> sheetImageDtoList = (ArrayList<SheetImageDto>) data;
                    if (!sheetImageDtoList.isEmpty())
                        triggerDownload(SyncSheetImageService.this, orgId, examId, sheetImageDtoList, isForceUpdate);
                }
            }
        });
    }

    /**
     * For each stored page, uploads the file and then records it with the server; the record is
     * marked synced and the update broadcast only when both steps succeed. A page that fails
     * either step, or throws, is skipped and stays unsynced, so a later run tries it again.
     */
    public final void syncUnsyncedImages(String orgId, long examId, long rollNo, boolean isForceUpdate) {
        ResultRepository resultRepository = ResultRepository.getInstance(this);
        ArrayList<SheetImageModel> sheetImageModelArrayList = resultRepository.getSheetImages(examId, rollNo);
        for (SheetImageModel sheetImageModel : sheetImageModelArrayList) {
            try {
                boolean isUploaded = uploadImageFile(sheetImageModel, orgId);
                if (!isUploaded) {
                    continue;
                }
                SheetImageDto sheetImageDto = new SheetImageDto(orgId, sheetImageModel.getExamId(),
                        sheetImageModel.getRollNo(), sheetImageModel.getPageIndex(),
                        sheetImageModel.getUploadId(), sheetImageModel.getSheetDimensionJson());
                boolean isRecorded = syncImageRecord(sheetImageDto);
                if (!isRecorded) {
                    continue;
                }
                sheetImageModel.setSynced(true);
                ResultRepository.getInstance(this).saveOrUpdateSheetImage(sheetImageModel);
                broadcastImageUpdate(examId, sheetImageDto.rollNumber, sheetImageDto.pageIndex);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final boolean uploadImageFile(SheetImageModel sheetImageModel, String orgId) {
        FirebaseStorage client = FirebaseStorage.getInstance("gs://sheet-store.example");

        // A missing org id or storage client, or a file no longer on disk, returns false before
        // any upload starts.
        if (orgId == null || client == null) {
            return false;
        }

        File imageFile = new File(sheetImageModel.getImagePath());
        if (!imageFile.exists()) {
            return false;
        }
        StorageReference imageRef = client.getReference().child(STORAGE_FOLDER + "/" + orgId + "/" + sheetImageModel.getExamId() + "/" +
                sheetImageModel.getUploadId() + "_" + sheetImageModel.getRollNo() + "_" + sheetImageModel.getPageIndex() + ".jpg");
        UploadTask uploadTask = imageRef.putFile(Uri.fromFile(imageFile));
        // Filled in by the listeners below and polled by this thread, turning the asynchronous
        // upload into a blocking call.
        final WaitState waitState = new WaitState();

        uploadTask.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception exception) {
                        // Handle unsuccessful uploads
                        waitState.done = true;
                        waitState.success = false;
                    }
                }).addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        waitState.done = true;
                        waitState.success = true;
                    }
                }).addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot uploadTaskSnapshot) {
                    }
                });

        // This is needed because the callback can take some time to give success
        while ((System.currentTimeMillis() - waitState.startTime < 10 * 60 * 1000 && !waitState.done)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
        return waitState.success;
    }

    /**
     * Sends the record and blocks the same way as uploadImageFile; only success together with
     * status 200 counts, so any other status, even another 2xx code, returns false.
     */
    public final boolean syncImageRecord(SheetImageDto sheetImageDto) {
        final WaitState waitState = new WaitState();
        new SheetImageUploadRequest(this, sheetImageDto, new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {
                if (success && statusCode == HttpURLConnection.HTTP_OK) {
                    waitState.done = true;
                    waitState.success = true;
                } else {
                    waitState.done = true;
                    waitState.success = false;
                }
            }
        });
        // This is needed because the callback can take some time to give success
        while (((System.currentTimeMillis() - waitState.startTime) < 10 * 60 * 1000 && !waitState.done)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }
        }
        return waitState.success;
    }

    public static void triggerDownload(SyncSheetImageService service, String orgId,
                                long examId, ArrayList<SheetImageDto> sheetImageDtoList, boolean isForceUpdate) {
        service.downloadImages(orgId, examId, sheetImageDtoList, isForceUpdate);
    }

    public static Context getServiceContext(SyncSheetImageService service) {
        return service.context;
    }

    public static void sendImageUpdate(SyncSheetImageService service, long examId, long rollNumber, int pageIndex) {
        service.broadcastImageUpdate(examId, rollNumber, pageIndex);
    }

    @Override
    public void onHandleIntent(Intent workIntent) {
        // IntentService can pass a null intent when the service is restarted after its process has
        // gone away.
        if (workIntent == null) {
            return;
        }
        // The -1 defaults fail the > -1 check below, so an intent missing the exam id or roll
        // number does nothing; 0 is accepted for both.
        long examId = workIntent.getLongExtra("EXAM_ID", -1);
        long rollNo = workIntent.getLongExtra("ROLL_NUMBER", -1);
        String orgId = workIntent.getStringExtra("ORG_ID");
        boolean isForceUpdate = workIntent.getBooleanExtra("FORCE_REFRESH", false);
        if ("ACTION_DOWNLOAD_IMAGES".equals(workIntent.getAction()) && examId > -1 && rollNo > -1 && orgId != null) {

            ResultRepository resultRepository = ResultRepository.getInstance(this);

            // We can take the first modal to check if it is synced or not
            SheetImageModel sheetImageModel = resultRepository.getSheetImage(examId, rollNo, 0);

            // True when the local images are not uploaded yet
            if (sheetImageModel != null && !sheetImageModel.isSynced()) {
                syncUnsyncedImages(orgId, examId, rollNo, isForceUpdate);
            } else {
                // This is synced, but we need to update
                fetchSheetImages(orgId, examId, rollNo, isForceUpdate);
            }
        }
    }
}
