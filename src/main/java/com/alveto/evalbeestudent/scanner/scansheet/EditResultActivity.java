/*
 * Shows one scanned result for correction: an exam-set picker, the roll number and an answer table
 * built by AnswerSheetTableBuilder, wired to a listener that writes tapped marks straight into
 * resultItem. Input comes from the intent's RESULT_ITEM extra plus static session holders. Save
 * returns the item, roll number and 1-based exam set under result code 5, and both Save and Cancel
 * clear the page-image cache before finishing.
 */
package com.alveto.evalbeestudent.scanner.scansheet;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TextView;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetDimension;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;

import java.util.ArrayList;

import unnamed.BaseActivity;
import unnamed.EditResultHolder;
import unnamed.OptionChange;
import unnamed.ScanSessionHolder;

public class EditResultActivity extends BaseActivity {

    public ResultItem resultItem;
    public int examSets;
    public SheetTemplate2 sheetTemplate;
    public long rollNumber;
    public ArrayList<Bitmap> pageBitmaps;
    public ArrayList<SheetDimension> pageMarkers;
    public int rollDigits;
    public ExamModelDto examModel;


    /**
     * Passed to setResult as the result code, so the caller matches on 5 rather than on RESULT_OK.
     */
    public static int resultCode = 5;

    public static int getResultCode() {
        return resultCode;
    }

    public static void closeActivity(EditResultActivity activity) {
        activity.clearCacheAndFinish();
    }
    /**
     * Nulls the static holders, so a later launch does not find this sheet's page images and
     * markers and builds its table without them.
     */
    public final void clearCacheAndFinish() {
        EditResultHolder.pageMarkers = null;
        EditResultHolder.pageImageBytes = null;
        finish();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_result);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            rollNumber = ScanSessionHolder.rollInfo.rollNumber;
            resultItem = (ResultItem) b.getSerializable("RESULT_ITEM");
            examModel = ScanSessionHolder.examModel;
            sheetTemplate = ScanSessionHolder.sheetTemplate;
            examSets = sheetTemplate.getTemplateParams().getExamSets();
            rollDigits = sheetTemplate.getTemplateParams().getRollDigits();
            // Page images are decoded only when the marker and image counts match each other and
            // the template's page count, e.g. exactly two of each for a two-page template;
            // otherwise pageBitmaps and pageMarkers stay null.
            if(EditResultHolder.pageImageBytes!=null && EditResultHolder.pageMarkers!=null && EditResultHolder.pageMarkers.size() == EditResultHolder.pageImageBytes.size() && EditResultHolder.pageImageBytes.size() == sheetTemplate.getPageLayouts().length) {
                pageMarkers = EditResultHolder.pageMarkers;
                pageBitmaps = new ArrayList<>();
                for (int i = 0; i < EditResultHolder.pageImageBytes.size(); i++) {
                    pageBitmaps.add(BitmapFactory.decodeByteArray(EditResultHolder.pageImageBytes.get(i), 0, EditResultHolder.pageImageBytes.get(i).length));
                }
            }
        }

        final LinearLayout layout_examSet = findViewById(R.id.layout_examSet_edit);
        final Spinner spinner_examSet = findViewById(R.id.spinner_examSet_edit);
        if(examSets == 1){
            layout_examSet.setVisibility(View.GONE);
        }else {
            String[] examSetLabels = sheetTemplate.getLabelProfile().getExamSetLabels();
            // Takes the first examSets labels, so the profile must supply at least that many.
            String[] labels = new String[examSets];
            for (int i = 0; i < labels.length; i++)
                labels[i] = examSetLabels[i];
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(EditResultActivity.this, R.layout.spinner_item, labels);
            spinner_examSet.setAdapter(adapter);
            // Exam sets are 1-based and spinner positions 0-based: set 2 selects position 1.
            spinner_examSet.setSelection(resultItem.getExamSet() - 1);
        }

        TextView editText_rollNo = findViewById(R.id.editText_rollNo_edit);
        editText_rollNo.setText("" + rollNumber);

        Button button_save = findViewById(R.id.button_save);
        button_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra("RESULT_ITEM", resultItem);
                returnIntent.putExtra("ROLL_NUMBER",rollNumber);
                // Converts back to 1-based: position 1 returns set 2.
                returnIntent.putExtra("EXAM_SET", spinner_examSet.getSelectedItemPosition()+1);
                setResult(EditResultActivity.getResultCode(), returnIntent);
                closeActivity(EditResultActivity.this);
            }
        });

        View button_cancel = findViewById(R.id.button_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeActivity(EditResultActivity.this);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the table is rebuilt from resultItem's current values and keeps
        // marks edited before a pause.
        setupAnswerTable();
    }

    public EditResultActivity activity = this;
    public AnswerOptionGrid.OnOptionChangeListener answerChangeListener = new AnswerOptionGrid.OnOptionChangeListener() {
        @Override
        public void onOptionChanged(OptionChange response) {
            // Question numbers are 1-based, so question 1 updates answer value 0; changes flagged
            // as decimal are ignored here.
            if (!response.isDecimal) {
                resultItem.getAnswerValues().get(response.questionNo - 1).setMarkedValues(response.markedOptions);
            }
        }

    };

    public final void setupAnswerTable() {
        TableLayout tableLayout = findViewById(R.id.tb_answerOption_edit);
        new AnswerSheetTableBuilder(activity, tableLayout, resultItem.getAnswerValues(), answerChangeListener, sheetTemplate, pageMarkers, pageBitmaps);
    }
}
