/*
 * Builds and refreshes one student's exam report screen: a header with name, roll number, class,
 * date, exam set, grade and status badge; a marks table with a row per subject and per section;
 * the stored answer-sheet images with markers drawn on them; and a per-question answer list. Data
 * comes in through newInstance and the arguments bundle. onCreateView asks the sheet image service
 * for a download, and onResume registers a receiver and fills the report. Each
 * "UPDATE_SHEET_IMAGE" broadcast refills it until onPause unregisters. populateReport can be
 * called repeatedly because it clears the table, image and answer areas before adding to them.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.clients.dataModels.Published;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.components.CustomBadgeView;
import com.alveto.evalbeestudent.database.ResultDataJsonModel;
import com.alveto.evalbeestudent.database.SheetImageModel;
import com.alveto.evalbeestudent.database.repositories.ResultRepository;
import com.alveto.evalbeestudent.scanner.models.AnswerOptionKey;
import com.alveto.evalbeestudent.scanner.models.AnswerValue;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetDimension;
import com.alveto.evalbeestudent.scanner.models.SheetRenderer;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.alveto.evalbeestudent.services.SyncSheetImageService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class ExamReportFragment extends Fragment {

    public ScrollView scrollView;
    public View.OnScrollChangeListener scrollListener;
    public Context context;
    public ExamModelDto exam;
    public SheetTemplate2 template;
    public ResultItem resultItem;
    public View rootView;
    public StudentEnrolledDto student;
    public LinearLayout reportLayout;
    /**
     * Page bitmaps decoded by the previous populateReport call; the next call recycles them before
     * decoding again, so this field must outlive a single call.
     */
    public ArrayList bitmaps;
    /**
     * Sheet dimensions kept parallel to bitmaps, so index i of each describes the same page.
     */
    public ArrayList dimensions;
    /**
     * Created in onCreate, registered in onResume and unregistered in onPause, so broadcasts only
     * refresh the report while the fragment is resumed.
     */
    public BroadcastReceiver updateReceiver;

    /**
     * The exam, template, result and student also go into the arguments bundle, so a fragment
     * that the system recreates (rotation, process restore) reads them back in onCreate. The
     * scroll listener is kept in its field only.
     */
    public static ExamReportFragment newInstance(ExamModelDto exam, SheetTemplate2 template, ResultItem resultItem, StudentEnrolledDto student, View.OnScrollChangeListener scrollListener) {
        ExamReportFragment fragment = new ExamReportFragment();
        fragment.exam = exam;
        fragment.template = template;
        fragment.resultItem = resultItem;
        fragment.student = student;
        fragment.scrollListener=scrollListener;
        Bundle args = new Bundle();
        args.putSerializable("EXAM", exam);
        args.putSerializable("TEMPLATE", template);
        args.putSerializable("RESULT_ITEM", resultItem);
        args.putSerializable("STUDENT", student);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the bundle set by newInstance; a fragment created any other way has no
        // arguments here.
        exam = (ExamModelDto) getArguments().getSerializable("EXAM");
        template = (SheetTemplate2) getArguments().getSerializable("TEMPLATE");
        resultItem = (ResultItem) getArguments().getSerializable("RESULT_ITEM");
        student = (StudentEnrolledDto) getArguments().getSerializable("STUDENT");
        // Every broadcast rebuilds the whole report, so sheet images stored since the last build
        // show up without reopening the screen.
        updateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                populateReport();
            }
        };

    }

    @Override public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for building views, resource colours, repository access and receiver registration
        // throughout the lifecycle.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_exam_report, container, false);
        reportLayout = rootView.findViewById(R.id.layout_studentReport);
        scrollView = rootView.findViewById(R.id.scrollView_report);
        // After the system recreates the fragment this field is null, so no scroll listener is
        // set.
        scrollView.setOnScrollChangeListener(scrollListener);
        // Requests the sheet images without forcing a download each time the view is created; the
        // report itself is filled later, in onResume.
        startSheetSync(exam.orgId,exam.examId,student.rollNumber,false);
        return rootView;
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registration and the populateReport call both run on every resume, so results or images
        // stored while paused are shown on return.
        ReceiverRegistrar.registerReceiver(context,updateReceiver,new IntentFilter("UPDATE_SHEET_IMAGE"), Context.RECEIVER_NOT_EXPORTED);
        populateReport();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Must stay paired with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        context.unregisterReceiver(updateReceiver);
    }


    public final void startSheetSync(String orgId, long examId, long rollNo,boolean forceDownload){
        SyncSheetImageService.startDownload(context,orgId,examId,rollNo,forceDownload);
    }

    /**
     * Recomputes every figure from resultItem and template on each call. Section maxima are summed
     * into subject maxima and then into the exam maximum; percentages divide obtained by maximum
     * marks. For example, 45 obtained of 60 gives a total percentage of 75.0. Because this is
     * double division, a maximum of 0 yields NaN or Infinity rather than an exception.
     */
    private void populateReport() {

        final double[] marksForSubject = resultItem.getMarksForEachSubject();
        double[][] marksForSection = resultItem.getMarksForEachSection();
        final int[][] correctAnswersList = SheetScoring.countCorrectBySection(resultItem, template);
        final int[][] wrongAnswersList = SheetScoring.countIncorrectBySection(resultItem, template);
        final int[] correctCountSub = SheetScoring.rowSumsInt(correctAnswersList);
        final int[] wrongCountSub = SheetScoring.rowSumsInt(wrongAnswersList);
        final double[][] maxMarkForSection = SheetScoring.maxMarksBySection(template);
        final double[][] percentagesSection = SheetScoring.percentagesGrid(marksForSection, maxMarkForSection);
        final double[] maxMarkForSubject = SheetScoring.rowSums(maxMarkForSection);
        final double[] percentageSubject = SheetScoring.percentages(marksForSubject, maxMarkForSubject);

        final double totalObtainedMarks = resultItem.getTotalMarks();
        final double maxTotalMarks = SheetScoring.sumOf(maxMarkForSubject);
        final double totalPercentage = 100 * totalObtainedMarks / maxTotalMarks;
        String grade;

        // A grade is looked up only when the template defines grade levels; otherwise the grade
        // row is hidden further down.
        if (template.getGradeLevels() != null) {
            grade = SheetScoring.findGrade(totalObtainedMarks, template.getGradeLevels());
        } else
            grade = null;

        CustomBadgeView customBadge = rootView.findViewById(R.id.customBadge);
        ImageView imageState = rootView.findViewById(R.id.imageView_state);


        TextView tv_rollNo = rootView.findViewById(R.id.textView_rollNo);
        TextView tv_studentName = rootView.findViewById(R.id.textView_studentName);
        TextView tv_studentClass = rootView.findViewById(R.id.textView_studentClass);
        TextView tv_studentExamName = rootView.findViewById(R.id.textView_studentExamName);
        TextView tv_studentExamDate = rootView.findViewById(R.id.textView_studentExamDate);
        TextView tv_studentExamSet = rootView.findViewById(R.id.textView_studentExamSet);

        TextView tv_studentGrade = rootView.findViewById(R.id.textView_studentGrade);

        TableLayout table = rootView.findViewById(R.id.table_studentMarks);
        // Removes every row except the first, the column header, so repeated calls replace the
        // data rows instead of appending duplicates.
        table.removeViews(1,table.getChildCount()-1);

        LinearLayout answerAnalysisLayout = rootView.findViewById(R.id.layout_answerAnalysis);
        LinearLayout imageLayout = rootView.findViewById(R.id.layout_images);

        if (grade != null) {
            tv_studentGrade.setText(grade);
        } else {
            rootView.findViewById(R.id.layout_grade).setVisibility(View.GONE);
        }

        tv_studentClass.setText(exam.getClassName());
        tv_studentExamDate.setText(exam.getExamDate());
        if(student.studentName !=null) {
            tv_studentName.setText(student.studentName);
        }
        else{
            tv_studentName.setText("---");
        }
        // Appending "" turns the numeric roll number into text; passing an int to setText would be
        // read as a string resource id.
        tv_rollNo.setText(student.rollNumber + "");
        if(exam.published== Published.PUBLISHED) {
            customBadge.setBadgeContent(getResources().getString(R.string.published), 0, R.color.colorGreen_400, R.color.colorGreen_100);
        }
        else{
            customBadge.setBadgeContent(getResources().getString(R.string.not_published), 0, R.color.colorOrange_400, R.color.colorOrange_100);
        }

        // Runs after the published/not-published choice on purpose. A locally stored result that
        // has not been synced overrides either badge with the not-submitted one.
        ResultDataJsonModel localResult = ResultRepository.getInstance(context).getResult(exam.examId, student.rollNumber);
        if(localResult!=null && !localResult.isSynced){
            customBadge.setBadgeContent(getResources().getString(R.string.not_submitted), 0, R.color.colorTextGrey_400, R.color.colorNeutral_100);
        }

        tv_studentExamName.setText(exam.getName());

        // The exam set row is shown only when the template has more than one set. Set numbers are
        // 1-based, so set 2 reads examSets[1]; a set of 0 is clamped to index 0.
        if ((template.getTemplateParams().getExamSets() - 1) != 0) {
            String[] examSets = template.getLabelProfile().getExamSetLabels();
            int index = resultItem.getExamSet() - 1;
            if(index<0) index=0;
            tv_studentExamSet.setText(examSets[index]);
        } else {
            rootView.findViewById(R.id.layout_examSet).setVisibility(View.GONE);
        }


        // One layout-params object is shared by every cell: 32dp tall, wrap-content width and a
        // 1dp margin on each side.
        ViewGroup.MarginLayoutParams rowParams = new TableRow.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx( 32,context));
        int margin=AppUtils.dpToPx( 1,context);
        rowParams.setMargins(margin,margin,margin,margin);


            // For each subject this adds one bold total row, followed by one row per section of
            // that subject. Every row uses the same column order: name, marks, percentage, correct
            // count, wrong count.
            for (int i = 0; i < marksForSubject.length; i++) {
                LinearLayout row_subject = new TableRow(context);
                TextView tv_subName = createCell();
                tv_subName.setTypeface(null, Typeface.BOLD);
                tv_subName.setText(template.getTemplateParams().getSubjects()[i].getSubName());
                TextView tv_subMarks = createCell();
                tv_subMarks.setTypeface(null, Typeface.BOLD);
                tv_subMarks.setText(SheetScoring.roundToThousandths(marksForSubject[i]) + "");
                row_subject.addView(tv_subName, rowParams);
                row_subject.addView(tv_subMarks, rowParams);

                TextView tv_subPercent = createCell();
                tv_subPercent.setTypeface(null, Typeface.BOLD);
                tv_subPercent.setText(SheetScoring.roundToThousandths(percentageSubject[i]) + "%");

                row_subject.addView(tv_subPercent, rowParams);

                TextView tv_subjectCorrect = createCell();
                tv_subjectCorrect.setTypeface(null, Typeface.BOLD);
                tv_subjectCorrect.setText(correctCountSub[i]+"");
                row_subject.addView(tv_subjectCorrect, rowParams);

                TextView tv_subjectWrong = createCell();
                tv_subjectWrong.setTypeface(null, Typeface.BOLD);
                tv_subjectWrong.setText(wrongCountSub[i]+"");
                row_subject.addView(tv_subjectWrong, rowParams);

                table.addView(row_subject);

                // The section count comes from the result's marks array, while the names come from
                // the template at the same indices, so both must describe the same sections.
                for (int j = 0; j < marksForSection[i].length; j++) {
                    LinearLayout row = new TableRow(context);
                    TextView tv_sectionName = createCell();
                    tv_sectionName.setText(template.getTemplateParams().getSubjects()[i].getSections()[j].getName());
                    TextView tv_sectionMarks = createCell();
                    tv_sectionMarks.setText(SheetScoring.roundToThousandths(marksForSection[i][j]) + "");
                    TextView tv_sectionPercent = createCell();
                    tv_sectionPercent.setText(SheetScoring.roundToThousandths(percentagesSection[i][j]) + "%");
                    TextView tv_correctCount = createCell();
                    tv_correctCount.setText(correctAnswersList[i][j] + "");
                    TextView tv_wrongCount = createCell();
                    tv_wrongCount.setText(wrongAnswersList[i][j] + "");

                    row.addView(tv_sectionName, rowParams);
                    row.addView(tv_sectionMarks, rowParams);
                    row.addView(tv_sectionPercent, rowParams);
                    row.addView(tv_correctCount, rowParams);
                    row.addView(tv_wrongCount, rowParams);

                    table.addView(row);
                }
            }

        // The bold totals row uses the label profile's total text, the result's total marks, the
        // overall percentage, and the correct and wrong counts summed across subjects.
        LinearLayout row = new TableRow(context);
        TextView tv_totalMarks = createCell();
        tv_totalMarks.setTypeface(null, Typeface.BOLD);
        tv_totalMarks.setText(template.getLabelProfile().getTotalMarksString());
        TextView tv_totalMarksValue = createCell();
        tv_totalMarksValue.setTypeface(null, Typeface.BOLD);
        tv_totalMarksValue.setText(SheetScoring.roundToThousandths(totalObtainedMarks) + "");
        TextView tv_percentage = createCell();
        tv_percentage.setTypeface(null, Typeface.BOLD);
        tv_percentage.setText(SheetScoring.roundToThousandths(totalPercentage) + "%");
        TextView tv_correct=createCell();
        tv_correct.setTypeface(null, Typeface.BOLD);
        tv_correct.setText(SheetScoring.sumInts(correctCountSub)+"");
        TextView tv_wrong=createCell();
        tv_wrong.setTypeface(null, Typeface.BOLD);
        tv_wrong.setText(SheetScoring.sumInts(wrongCountSub)+"");

        row.addView(tv_totalMarks, rowParams);
        row.addView(tv_totalMarksValue, rowParams);
        row.addView(tv_percentage, rowParams);
        row.addView(tv_correct, rowParams);
        row.addView(tv_wrong, rowParams);
        table.addView(row);

        //Show sheet
        ArrayList<SheetImageModel> sheetImages = ResultRepository.getInstance(context).getSheetImages(exam.examId,student.rollNumber);
        // Starts with the image area empty and hidden; it becomes visible only after every page
        // has decoded.
        imageLayout.removeAllViews();
        imageLayout.setVisibility(View.GONE);

        // Frees the pixel memory of the previous call's bitmaps before new ones are decoded.
        if(bitmaps !=null && bitmaps.size()>0){
            for(Object b:bitmaps){
                if(b!=null && ((Bitmap)b).isRecycled()==false){
                    ((Bitmap)b).recycle();
                }
            }
        }
        bitmaps=null;
        // Collects one sync flag per stored image, in page order, to drive the state icon below.
        ArrayList syncsList = new ArrayList();
        try{
        // Images are drawn only when exactly one image exists per template page. For example, a
        // two-page template with one stored image shows no images, leaves syncsList empty and
        // hides the state icon.
        if (sheetImages.size()>0 && sheetImages.size() == template.getPageLayouts().length ) {
             // Sorted by page index so bitmaps.get(i), dimensions.get(i) and sheetImages.get(i)
             // refer to the same page.
             sortByPage(sheetImages);
             bitmaps = new ArrayList();
             dimensions = new ArrayList();
            for (SheetImageModel img : sheetImages) {
                syncsList.add(img.isSynced());
                Bitmap b = BitmapFactory.decodeFile(img.getImagePath());
                if(b!=null){
                    bitmaps.add(b);
                }
                else{
                    // A file that fails to decode, or a missing dimension, jumps to the catch
                    // block. The image area then stays hidden, the bitmaps decoded so far remain
                    // in the field for the next call to recycle, and the sync flags gathered so
                    // far still drive the state icon.
                    throw new Exception("Image Missing");
                }
                SheetDimension dimension = img.getSheetDimension();
                if(dimension !=null)
                    dimensions.add(dimension);
                else{
                    throw new Exception("Image Missing");
                }
            }

            imageLayout.setVisibility(View.VISIBLE);

             SheetRenderer renderer = new SheetRenderer();
            for(int i=0;i<bitmaps.size();i++) {
                // Page i's bitmap, dimension and page index are passed together, which is why the
                // list was sorted first; the bitmap returned is the one shown.
                Bitmap b = renderer.drawMarkers((Bitmap) bitmaps.get(i),
                        template,
                        resultItem,
                        (SheetDimension) dimensions.get(i),
                        student.rollNumber,
                        sheetImages.get(i).getPageIndex());
                ImageView imageView = new ImageView(context);
                imageView.setAdjustViewBounds(true);
                imageLayout.addView(imageView);
                imageView.setImageBitmap(b);
            }
        }
   }
   catch (Exception e){
       // Failures in the image section are only logged, so the sync icon and answer analysis below
       // are still filled.
       e.printStackTrace();
   }

        //Sync Status
        if(syncsList.isEmpty()){
            imageState.setVisibility(View.GONE);
        }else{
            imageState.setVisibility(View.VISIBLE);
            // Only the first image's flag, the lowest page index after sorting, picks the icon: a
            // filled green photo icon if synced, a crossed-out grey one if not.
            if((boolean)syncsList.get(0)) {
                imageState.setImageResource(R.drawable.icon_photo_filled);
                imageState.setColorFilter(ContextCompat.getColor(context, R.color.colorGreen_400), PorterDuff.Mode.SRC_IN);
            }
            else{
                imageState.setImageResource(R.drawable.icon_photooff_filled);
                imageState.setColorFilter(ContextCompat.getColor(context,R.color.colorNeutral_400), PorterDuff.Mode.SRC_IN);
            }
        }

        renderAnswerAnalysis(resultItem,template,answerAnalysisLayout);
    }

    /**
     * Sorts the list in place by ascending page index. Every element must be a SheetImageModel, or
     * the comparator's cast fails.
     */
    public final void sortByPage(ArrayList sheetImages){
        Collections.sort(sheetImages, new Comparator<SheetImageModel>() {
            @Override
            public int compare(SheetImageModel first, SheetImageModel second) {
                return Integer.compare(first.getPageIndex(), second.getPageIndex());
            }
        });
    }

    /**
     * Clears the container, then inflates one row per answer entry showing question number, marks,
     * correct answer and marked answer; nothing is added if no inflater is available.
     */
    public final void renderAnswerAnalysis(ResultItem resultItem,SheetTemplate2 template,LinearLayout answerAnalysisLayout){
        answerAnalysisLayout.removeAllViews();
        ArrayList<AnswerRow> answerRows = buildAnswerItems(resultItem,template);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater != null) {
            for (AnswerRow item : answerRows) {
                LinearLayout rowLayout = (LinearLayout) inflater.inflate(R.layout.listview_answer_analysis_item, null);
                TextView row_txt_que_no = rowLayout.findViewById(R.id.textView_queNo);
                TextView row_txt_marks = rowLayout.findViewById(R.id.textView_marks);
                TextView row_txt_correct_ans = rowLayout.findViewById(R.id.textView_correctAns);
                TextView row_txt_you_ans = rowLayout.findViewById(R.id.textView_attempted);

                row_txt_que_no.setText(item.getQuestionNumber());
                row_txt_marks.setText(item.getMarks());
                row_txt_correct_ans.setText(item.getCorrectAnswer());
                row_txt_you_ans.setText(item.getAttemptedAnswer());
                answerAnalysisLayout.addView(rowLayout);
            }
        }
    }

    /**
     * Each table cell has a minimum width of 90dp, 8dp of horizontal padding, vertically centred
     * text and a white background.
     */
    private TextView createCell(){
        TextView tv = new TextView(context);
        tv.setMinWidth(AppUtils.dpToPx( 90,context));
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setPadding(AppUtils.dpToPx( 8,context),0, AppUtils.dpToPx(8,context),0);
        tv.setTextAppearance(R.style.TextView_Label_12);
        tv.setBackgroundColor(getResources().getColor(R.color.colorWhite,null));
        return tv;
    }

    /**
     * Produces one row per answer value, in the result's order. The correct answer is read from
     * the exam set's key list at the same position i, so that list must be ordered like the answer
     * values. A null or empty key list leaves the correct-answer column blank.
     */
    public final ArrayList buildAnswerItems(ResultItem resultItem, SheetTemplate2 template) {
        ArrayList<AnswerRow> list = new ArrayList<>();

        // go through every question in result item
        for (int i = 0; i < resultItem.getAnswerValues().size(); i++) {
            AnswerValue answerValue = resultItem.getAnswerValues().get(i);
            String queNo = answerValue.getQuestionNumber() + "";
            String yourAns = AnswerSorter.formatMarkedAnswer(answerValue,template.getLabelProfile());
            String marks = SheetScoring.roundToThousandths(answerValue.getMarksForAnswer()) + "";
            ArrayList<AnswerOptionKey> correctAnswerOptionKeys = SheetScoring.getAnswerOptionKeys(template, resultItem.getExamSet());
            String correctAns = "";
            if (correctAnswerOptionKeys != null && correctAnswerOptionKeys.size() > 0) {
                correctAns = AnswerSorter.formatAnswerKey(correctAnswerOptionKeys.get(i),template.getLabelProfile());
            }
            list.add(new AnswerRow(queNo, yourAns, correctAns, marks));
        }
        return list;
    }


}
