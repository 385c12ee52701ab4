/*
 * Shows the checked result of a scanned answer-sheet page and lets the user save it, edit it,
 * rescan it or move on to the next page. The scanning screen hands over data through static
 * holders: ScanSessionHolder carries the exam, template and roll info, and ScanResultHolder
 * carries the current page's result item, sheet dimensions and bitmap. For templates with several
 * pages, MultiPageScanState collects earlier pages across successive instances of this activity,
 * and onCreate merges them into one ResultDataJsonModel. showResult scores and draws that model,
 * and saving writes images and the result to ResultRepository, uploads it with OnlineScanUploader
 * and then finishes.
 */
package com.alveto.evalbeestudent.scanner.scansheet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.clients.dataModels.OnlineScanDto;
import com.alveto.evalbeestudent.database.ResultDataJsonModel;
import com.alveto.evalbeestudent.database.SheetImageModel;
import com.alveto.evalbeestudent.database.repositories.ResultRepository;
import com.alveto.evalbeestudent.scanner.models.AnswerValue;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetDimension;
import com.alveto.evalbeestudent.scanner.models.SheetRenderer;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.alveto.evalbeestudent.services.SyncSheetImageService;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BitmapConverter;
import unnamed.Callback;
import unnamed.ActivityTracker;
import unnamed.AnswerSorter;
import unnamed.DialogHelper;
import unnamed.EditResultHolder;
import unnamed.HelpLinks;
import unnamed.NoTitleDialog;
import unnamed.MultiPageScanState;
import unnamed.OnlineScanUploader;
import unnamed.ResultCallback;
import unnamed.ScanImageFiles;
import unnamed.ScanResultHolder;
import unnamed.ScanSessionHolder;
import unnamed.SheetScoring;

public class CheckedSheetImageActivity extends BaseActivity {

    TextView examSetView;
    TextView rollNoView;
    TextView marksView;
    LinearLayout marksInSubjectLayout;
    LinearLayout scanErrorLayout;
    LinearLayout rollNoLayout;
    Button saveSheetButton, nextSheetButton, scanNextPageButton;
    ExamModelDto examModel;
    ResultDataJsonModel resultData;
    LinearLayout imagesLayout;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    /**
     * Filled from the device's secure settings in onCreate.
     */
    String androidId = "";

    int examSets;
    ArrayList<SheetDimension> sheetDimensions = new ArrayList<>();
    ArrayList<Bitmap> capturedBitmaps = new ArrayList<>();
    /**
     * Starts from the session's roll number and is raised in onCreate to the accumulated
     * multi-page roll number when that one is larger.
     */
    long rollNo =0;
    SheetTemplate2 sheetTemplate;
    /**
     * Lets the anonymous listeners and callbacks below reach the activity without qualifying
     * `this`.
     */
    CheckedSheetImageActivity activity=this;
    /**
     * Request code for EditResultActivity, matched in onActivityResult to pick up the edited
     * answers.
     */
    static int editRequestCode = 5;
    /**
     * Zero-based index of the page just scanned, taken from the "PAGE_INDEX" extra, which defaults
     * to 0.
     */
    int pageIndex = 0;
    String imageDir;
    /**
     * Set in onCreate when any page's dimensions carry a non-empty predicted-marker list. It
     * controls the scan-error banner, the save confirmation dialog and the cancel analytics event.
     */
    boolean hasPredictedMarkers=false;



    /**
     * Compares the stored "SCANC" time with the clock. If the stored time lies in the future, the
     * screen is closed. finish() does not return early, so the current time is still written
     * afterwards with a synchronous commit.
     */
    private void checkScanTimeout()
    {
        long sharedInt =  getApplicationContext().getSharedPreferences("MyPref", 0).getLong("SCANC",0L);

        if(sharedInt>System.currentTimeMillis()){
            finish();
        }
        SharedPreferences prefs =  getSharedPreferences("MyPref", 0); // 0 - for private mode
        prefs.edit().putLong("SCANC",System.currentTimeMillis()).commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_captured_image);

        prefs =   getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        prefsEditor = prefs.edit();
        androidId =  Settings.Secure.getString(getContentResolver(),
                Settings.Secure.ANDROID_ID);

        examSetView = findViewById(R.id.textView_examSet);

        rollNoView = findViewById(R.id.textView_rolNo);

        marksView = findViewById(R.id.textView_marks);

        marksInSubjectLayout= findViewById(R.id.layout_marksInSubject);

        scanErrorLayout= findViewById(R.id.layout_scanError);

        rollNoLayout=findViewById(R.id.layout_rollNo);

        saveSheetButton = findViewById(R.id.button_save_sheet);
        nextSheetButton = findViewById(R.id.button_next_sheet);

        scanNextPageButton = findViewById(R.id.button_scan_next_page);

        imagesLayout= findViewById(R.id.layout_images);
        imagesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        findViewById(R.id.iv_captured).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });




        // Listeners are attached before any data is loaded, and each handler reads resultData and
        // the other fields only when it is clicked.
        setupSaveButton();
        setupNextSheetButton();
        setupCancelButton();
        setupEditButton();
        setupScanErrorListener();
        setupScanNextPage();

        // The result is loaded and shown only when the launching intent carries extras.
        if (getIntent().getExtras() != null) {

            this.rollNo = ScanSessionHolder.rollInfo.rollNumber;
            this.examModel = ScanSessionHolder.examModel;
            pageIndex = getIntent().getIntExtra("PAGE_INDEX", 0);

            this.sheetTemplate = ScanSessionHolder.sheetTemplate;
            imageDir = ScanImageFiles.getImageFolderPath(this, examModel.examId);



            examSets = sheetTemplate.getTemplateParams().getExamSets();
            // True for every page but the last. With three page layouts, page indexes 0 and 1 give
            // true and index 2 gives false.
            boolean pagesRemaining = pageIndex < sheetTemplate.getPageLayouts().length - 1;
            // An intermediate page offers only "scan next page". Save, roll number, subject marks
            // and edit appear only on the last page.
            if (pagesRemaining) {
                // sheetTemplate is this page's copy (ScanPaperActivity), so clearing its answer
                // keys here leaves them for the later pages.
                sheetTemplate.setAnswerKeys(null);

                saveSheetButton.setVisibility(View.GONE);
                nextSheetButton.setVisibility(View.GONE);
                rollNoLayout.setVisibility(View.GONE);
                marksInSubjectLayout.setVisibility(View.GONE);

                scanNextPageButton.setVisibility(View.VISIBLE);
                findViewById(R.id.button_edit_sheet).setVisibility(View.INVISIBLE);
            } else {
                findViewById(R.id.button_edit_sheet).setVisibility(View.VISIBLE);

                scanNextPageButton.setVisibility(View.GONE);
                saveSheetButton.setVisibility(View.VISIBLE);
                nextSheetButton.setVisibility(View.GONE);
                rollNoLayout.setVisibility(View.VISIBLE);
                marksInSubjectLayout.setVisibility(View.VISIBLE);
            }

            if(AppConfig.versionCode > 15){
                FirebaseAnalytics.getInstance(activity).logEvent("ScanAdjusted", null);
            }

            ResultItem displayResultItem=null;
            // A single-page template uses the holder's result, dimensions and bitmap as they are.
            if (sheetTemplate.getPageLayouts().length == 1) {
                FirebaseAnalytics.getInstance(activity).logEvent("ScanSinglePage", null);
                displayResultItem = ScanResultHolder.resultItem;
                sheetDimensions.add(ScanResultHolder.sheetDimension);
                capturedBitmaps.add(ScanResultHolder.capturedBitmap);
            } else {
                FirebaseAnalytics.getInstance(activity).logEvent("ScanMultiPage", null);

                // Starting again at page 0 drops anything left from a previous sheet, so old pages
                // are not merged into this one.
                if (pageIndex == 0) {
                    MultiPageScanState.clear();
                }
                // Keeps the larger roll number. If an earlier page read 1024 and this page read 0,
                // the sheet is shown with 1024.
                long rn = MultiPageScanState.rollNumber;
                if(rn>rollNo)
                    rollNo=rn;

                // Earlier pages are added first and the current page last, in the same order for
                // dimensions and bitmaps, so index i in both lists refers to the same page.
                // showResult and saveResultLocally rely on this.
                sheetDimensions.addAll(MultiPageScanState.dimensions);
                sheetDimensions.add(ScanResultHolder.sheetDimension);

                capturedBitmaps.addAll(MultiPageScanState.bitmaps);
                capturedBitmaps.add(ScanResultHolder.capturedBitmap);

                // Folds each earlier page's item into the current one. On page 0 of a multi-page
                // sheet there are no earlier items, so the current item stands alone.
                displayResultItem = ScanResultHolder.resultItem;
                for(ResultItem rs:MultiPageScanState.resultItems){
                    displayResultItem = mergeResultItems(displayResultItem,rs);
                }

            }

            // The merged item is stored as Gson JSON together with the exam id and roll number.
            // The final false is the synced flag, which saveResultLocally sets to false again.
            resultData = new ResultDataJsonModel(examModel.examId, rollNo, new Gson().toJson(displayResultItem), false);

            if(capturedBitmaps.size()==0){
                openScanPage(0);
            }

            showResult();

        }

        // Runs after the screen has been filled, so a timestamp in the future closes an already
        // prepared screen.
        checkScanTimeout();

        hasPredictedMarkers = false;
        // Any single page with predicted markers is enough to set the flag for the whole sheet.
        for(SheetDimension sheetDimension:sheetDimensions){
            if(sheetDimension.getPredictedMarkers()!=null && sheetDimension.getPredictedMarkers().size()>0){
                hasPredictedMarkers = true;
            }
        }


        if(hasPredictedMarkers){
            scanErrorLayout.setVisibility(View.VISIBLE);
        }else{
            scanErrorLayout.setVisibility(View.GONE);
        }
        ActivityTracker.track(this);
    }



    /**
     * Clears the current page's holder and reopens the scanner at the given page with "START_SCAN"
     * set to false. This screen then finishes, so going back does not return to it.
     */
    public void openScanPage(int page_index){
        ScanResultHolder.clear();
        Intent intent = new Intent(this, ScanPaperActivity.class);
        intent.putExtra("START_SCAN", false);
        intent.putExtra("PAGE_INDEX", page_index);
        startActivity(intent);
        finish();
    }

    @NonNull
    private TextView createSubjectTextView(String subText) {
        TextView textView = new TextView(this);
        textView.setText(subText);
        textView.setTextColor(getResources().getColor(R.color.colorTextGrey_500));
        return textView;
    }

    /**
     * Reads, increments and commits a counter kept in shared preferences. incrementSaveCount below
     * works the same way for saves.
     */
    private void incrementCancelCount(){
        int count = prefs.getInt("count_cancelScan",0);
        prefsEditor.putInt("count_cancelScan", ++count);
        prefsEditor.commit();
    }

    private void incrementSaveCount(){
        int count = prefs.getInt("count_saveScan",0);
        prefsEditor.putInt("count_saveScan", ++count);
        prefsEditor.commit();
    }

    /**
     * Combines two page results into one. The exam set is the largest of the two values and -1:
     * item1 = -1 and item2 = 2 give 2, while item1 = 3 and item2 = 2 give 3. Both lists of answer
     * values are joined and reordered by AnswerSorter. Sections come from item2 alone, so in
     * onCreate's loop they come from the last accumulated item.
     */
    private ResultItem mergeResultItems(ResultItem item1, ResultItem item2){
        ArrayList<AnswerValue> answerValues = new ArrayList<>();

        int examSet = -1;
        if(item1.getExamSet()> -1)
            examSet = item1.getExamSet();


        answerValues.addAll(item1.getAnswerValues());


        if(item2.getExamSet()> examSet)
            examSet = item2.getExamSet();

        answerValues.addAll(item2.getAnswerValues());
        AnswerSorter.sort(answerValues);

        return new ResultItem(answerValues, item2.getSectionsInSubjects(), examSet);
    }

    /**
     * Reopens the scanner at this same page, so only this page is rescanned. MultiPageScanState is
     * not touched, so earlier pages are kept.
     */
    private void cancelScan(){
        incrementCancelCount();
        if(hasPredictedMarkers)
            FirebaseAnalytics.getInstance(activity).logEvent("ScanCancelPredicted", null);
        FirebaseAnalytics.getInstance(activity).logEvent("ScanCancel", null);
        openScanPage(pageIndex);
    }

    private void setupScanErrorListener(){
        scanErrorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showScanErrorDialog();
            }
        });
    }

    /**
     * Stores this page's result, dimensions and bitmap in MultiPageScanState so the next instance
     * of this activity can merge them. On page 0 the state is reset first and the page count is
     * recorded. The roll number kept is the larger of the stored one and this page's.
     */
    private void setupScanNextPage(){
        scanNextPageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pageIndex == 0) {
                    MultiPageScanState.clear();
                    MultiPageScanState.pageCount = sheetTemplate.getPageLayouts().length;
                }
                MultiPageScanState.resultItems.add(ScanResultHolder.resultItem);
                MultiPageScanState.dimensions.add(ScanResultHolder.sheetDimension);
                MultiPageScanState.bitmaps.add(ScanResultHolder.capturedBitmap);
                long rn = rollNo;
                if(rn>MultiPageScanState.rollNumber)
                    MultiPageScanState.rollNumber=rn;


                Intent intent = new Intent(getActivity(), ScanPaperActivity.class);
                intent.putExtra("START_SCAN", false);
                // The next scan targets the following page index, and the new instance rebuilds
                // its display from the state filled above.
                intent.putExtra("PAGE_INDEX", pageIndex+1);
                startActivity(intent);

                finish();
            }
        });
    }

    private void setupCancelButton(){

        findViewById(R.id.button_cancel_sheet).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CheckedSheetImageActivity.this.cancelScan();
            }
        });
    }


    private void setupEditButton(){
        findViewById(R.id.button_edit_sheet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the currently displayed result, including any earlier edits stored in
                // resultData.
                openEditResult(resultData.getRollNo(), resultData.getResultItem(sheetTemplate));
            }
        });
    }




    /**
     * Returns the result to the caller instead of saving it here. The result is rejected when no
     * exam set was detected (a value below 0). Both static holders are cleared so the next sheet
     * starts empty.
     */
    private void setupNextSheetButton() {

        nextSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (resultData.getResultItem(sheetTemplate).getExamSet() < 0) {
                    AppUtils.showToast(getActivity(), R.string.msg_invalid_examset, R.drawable.icon_infocircle, R.drawable.toast_red, Toast.LENGTH_LONG);
                    return;
                }

                Intent intent = new Intent();
                intent.putExtra("RESULT_DATA", resultData);


                CheckedSheetImageActivity.this.setResult(RESULT_OK, intent);
                MultiPageScanState.clear();
                ScanResultHolder.clear();
                CheckedSheetImageActivity.this.finish();
            }
        });
    }

    private void setupSaveButton() {

        saveSheetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSheet();
            }
        });
    }


    /**
     * The same exam-set check as the next-sheet button blocks saving when no set was read. When
     * markers had to be predicted, the user must confirm in a dialog: Save proceeds, Cancel does
     * nothing, and Learn more opens the marker help dialog.
     */
    private void saveSheet() {
        if (resultData.getResultItem(sheetTemplate).getExamSet() < 0) {
            AppUtils.showToast(activity, R.string.msg_invalid_examset, R.drawable.icon_infocircle, R.drawable.toast_red, Toast.LENGTH_LONG);
            return;
        }


        if(resultData!=null) {
            if(hasPredictedMarkers) {
                Callback positiveCallback = new Callback() {
                    @Override
                    public void onResult(Object response) {
                        CheckedSheetImageActivity.this.saveResult();
                    }
                };

                Callback negativeCallback = new Callback() {
                    @Override
                    public void onResult(Object response) {
                    }
                };

                Callback neutralCallback = new Callback() {
                    @Override
                    public void onResult(Object response) {
                        // Show Markers Rule
                        CheckedSheetImageActivity.this.showMarkerErrorDialog();
                    }
                };
                DialogHelper.showDialog(activity, R.string.sheet_marker_scanning_error, R.string.msg_sheet_marker_scanning_error, R.string.save, R.string.cancel, R.string.learn_more, positiveCallback, negativeCallback, neutralCallback, R.drawable.icon_infocircle);
            }else{
                saveResult();
            }
        }

    }


    /**
     * Rebuilds the whole display from resultData. The same method also runs after an edit. The
     * item is passed through SheetScoring.evaluateItem before its totals are read.
     */
    private void showResult() {
        SheetRenderer renderer = new SheetRenderer();
        ResultItem resultItem=resultData.getResultItem(sheetTemplate);
        applyTemplate(resultItem, sheetTemplate);

        // Several pages are drawn as one ImageView each inside the scroll view, with the loop
        // index as the page number. A single bitmap goes to iv_captured and is drawn with
        // pageIndex, because it is the page just scanned.
        if (capturedBitmaps.size() > 1) {
            findViewById(R.id.iv_captured).setVisibility(View.GONE);
            findViewById(R.id.scroll_view_images).setVisibility(View.VISIBLE);
            // Clearing the layout first keeps a redraw after an edit from adding duplicate images.
            imagesLayout.removeAllViews();

            for (int i = 0; i < capturedBitmaps.size(); i++) {
                Bitmap output = renderer.drawMarkers(capturedBitmaps.get(i), sheetTemplate, resultItem,
                        sheetDimensions.get(i),resultData.getRollNo(),i);

                ImageView imageView = new ImageView(activity);
                imageView.setAdjustViewBounds(true);
                imagesLayout.addView(imageView);
                imageView.setImageBitmap(output);

            }
        } else {
            ImageView imageView = findViewById(R.id.iv_captured);
            imageView.setVisibility(View.VISIBLE);
            findViewById(R.id.scroll_view_images).setVisibility(View.GONE);
            Bitmap output = renderer.drawMarkers(capturedBitmaps.get(0), sheetTemplate, resultItem,
                    sheetDimensions.get(0),resultData.getRollNo(), pageIndex);
            imageView.setImageBitmap(output);

        }

        rollNoView.setText(getString(R.string.roll_no) +" : " + resultData.getRollNo());
        // The total is shown rounded to thousandths.
        marksView.setText(getString(R.string.marks) +" : " + SheetScoring.roundToThousandths(resultItem.getTotalMarks()));


        // Exam sets are numbered from 1, so set 2 shows examSetLabels[1]. A negative set is shown
        // as "None" in red.
        if(examSets==1){
            examSetView.setVisibility(View.GONE);
        }else {
            String[] examSetLabels=sheetTemplate.getLabelProfile().getExamSetLabels();
            int examSet = resultData.getResultItem(sheetTemplate).getExamSet();
            if (examSet > -1) {
                examSetView.setText(getString(R.string.set) +" : " +  examSetLabels[examSet - 1]);
                examSetView.setTextColor(getResources().getColor(R.color.colorTextGrey_500));
            } else {
                examSetView.setText(getString(R.string.set) +" : " + "None");
                examSetView.setTextColor(getResources().getColor(R.color.colorRed));
            }
        }
        // Per-subject marks are listed only when there is more than one subject. Entry i is
        // labelled with the name of subject i from the template.
        double[] subTotal = resultItem.getMarksForEachSubject();

        if (subTotal.length>1) {
            marksInSubjectLayout.removeAllViews();
            for (int i = 0; i < subTotal.length; i++) {
                String subText = sheetTemplate.getTemplateParams().getSubjects()[i].getSubName() + " : "
                        + SheetScoring.roundToThousandths(subTotal[i]);
                marksInSubjectLayout.addView(createSubjectTextView(subText));
            }
        }
    }

    /**
     * Saves the result as unsynced, then tries an upload and closes the screen whatever the
     * upload's outcome. Any stored result and sheet images for this exam and roll number are
     * deleted first, so a rescan replaces them. Page images are written only while the
     * "save_images" preference is on, and it defaults to true.
     */
    private void saveResultLocally(ResultDataJsonModel resultData){
        resultData.setSynced(false);
        boolean saveImages = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE).getBoolean("save_images",true);
        ResultRepository resultRepository =  ResultRepository.getInstance(this);
        resultRepository.deleteStudentResult(resultData.examId, resultData.getRollNo());
        resultRepository.deleteSheetImages(resultData.examId, resultData.getRollNo());
        if(saveImages) {
            //save images locally
            try {
                File file = new File(imageDir);
                // The exam's image folder is created on first use.
                if(!file.exists()){
                    file.mkdirs();
                }

                for (int i = 0; i < capturedBitmaps.size(); i++) {
                    Bitmap capturedBitmap = capturedBitmaps.get(i);
                    // One file and one image record per page index, JPEG at quality 50. If a file
                    // cannot be opened or written, the remaining pages are skipped, but the result is
                    // still saved.
                    String imagePath = ScanImageFiles.getImagePath(imageDir,resultData.getRollNo(),i);
                    FileOutputStream out = new FileOutputStream(imagePath);
                    capturedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, out);
                    out.close();
                    SheetImageModel sheetImageModel = new SheetImageModel(resultData.examId,resultData.getRollNo(),i,
                            new Gson().toJson(sheetDimensions.get(i)),imagePath,false,System.currentTimeMillis());

                    resultRepository.saveOrUpdateSheetImage(sheetImageModel);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The "saved" toast appears only when the repository reports success. The upload below
        // runs either way.
        if(resultRepository.saveOrUpdateResultJsonAsNotSynced(resultData)){
            AppUtils.showToast(activity, R.string.saved, R.drawable.icon_check, R.drawable.toast_blue, Toast.LENGTH_SHORT);
        }
        incrementSaveCount();
        // Only the first page's dimensions decide whether the predicted-save event is logged.
        if(sheetDimensions.get(0).getPredictedMarkers() !=null && sheetDimensions.get(0).getPredictedMarkers().size()>0)
            FirebaseAnalytics.getInstance(activity).logEvent("ScanSavePredicted", null);

        // Multi-page state is cleared once the sheet is stored, so the next sheet starts from page
        // 0.
        MultiPageScanState.clear();

        // The upload is built from the record read back from the repository, not from the
        // in-memory model.
        ResultDataJsonModel savedResult = resultRepository.getResult(resultData.examId, resultData.getRollNo());
        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage(getString(R.string.please_wait));
        // The dialog cannot be dismissed by the user, so the screen stays blocked until the upload
        // callback runs.
        progressDialog.setCancelable(false);
        progressDialog.show();
        // upload the saved result; on success mark it synced and start syncing its sheet images
        new OnlineScanUploader(activity, new OnlineScanDto(savedResult.rollNo, savedResult.examId, examModel.orgId, savedResult.resultItem, 0), new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object response) {
                progressDialog.dismiss();
                if (success) {
                    resultRepository.saveOrUpdateResultJsonAsSynced(savedResult);
                    SyncSheetImageService.startDownload(getActivity(), examModel.orgId, savedResult.examId, savedResult.rollNo, false);
                }
                // Closes the screen on failure as well. The result then stays stored locally as
                // unsynced.
                CheckedSheetImageActivity.this.finish();
            }
        });
    }

    private void saveResult() {
        saveResultLocally(resultData);
    }

    /**
     * Hands the page images to EditResultActivity as bytes converted by BitmapConverter through
     * EditResultHolder. pageMarkers receives the same list object as sheetDimensions, not a copy.
     * The edited item comes back through onActivityResult.
     */
    private void openEditResult(long rollNo, ResultItem resultItem) {
        EditResultHolder.pageImageBytes = new ArrayList<>();
        for(Bitmap bitmap:capturedBitmaps){
            EditResultHolder.pageImageBytes.add(BitmapConverter.convert(bitmap));
        }
        EditResultHolder.pageMarkers=sheetDimensions;

        Intent intent = new Intent(activity, EditResultActivity.class);
        intent.putExtra("RESULT_ITEM", resultItem);

        CheckedSheetImageActivity.this.startActivityForResult(intent, editRequestCode);

    }

    /**
     * The dialog cannot be cancelled from outside, so only its Close button dismisses it.
     */
    private void showScanErrorDialog(){
        AlertDialog.Builder dialogBuilder = new MaterialAlertDialogBuilder(activity, R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_scan_error, null);
        dialogBuilder.setView(dialogView);

        // Add action buttons
        dialogBuilder.setTitle(R.string.msg_not_able_scan_sheet_marker)
                .setCancelable(false)
                .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog errorDialog = dialogBuilder.create();
        errorDialog.show();
    }

    /**
     * Help dialog reached from the save confirmation. One button opens HelpLinks.videoUrl with an
     * ACTION_VIEW intent, and the other closes the dialog.
     */
    private void showMarkerErrorDialog(){
        Dialog dialog = new NoTitleDialog(this);
        dialog.setContentView(R.layout.dialog_scan_marker_error);
        dialog.findViewById(R.id.button_watch_scan_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(HelpLinks.videoUrl));
                startActivity(i);
            }
        });
        dialog.findViewById(R.id.button_close_scan_instruction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.create();
        dialog.show();
    }


    private CheckedSheetImageActivity getActivity(){
        return activity;
    }


    /**
     * Skips scoring when either the item or the template is missing, and leaves the item as it
     * was.
     */
    private void applyTemplate(ResultItem resultItem, SheetTemplate2 sheetTemplate) {
        if(resultItem==null || sheetTemplate==null)
            return;

        SheetScoring.evaluateItem(resultItem,sheetTemplate);
    }


    /**
     * Applies an edit only when data came back. The returned answer values and exam set overwrite
     * those of the current item, and all its other fields are kept. The item is then stored back
     * into resultData and the screen is redrawn.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == editRequestCode) {
            if (data != null) {
                ResultItem resultItem = (ResultItem) data.getExtras().getSerializable("RESULT_ITEM");
                int examSet = data.getExtras().getInt("EXAM_SET");
                ResultItem oldResultItem = this.resultData.getResultItem(sheetTemplate);
                oldResultItem.setExamSet(examSet);
                oldResultItem.setAnswerValues(resultItem.getAnswerValues());
                this.resultData.setResultItem(oldResultItem);
                showResult();
                FirebaseAnalytics.getInstance(activity).logEvent("ScanEdit", null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // cancelScan reopens the scanner at this page and finishes this screen before the default
        // back handling runs.
        cancelScan();
        super.onBackPressed();
    }
}
