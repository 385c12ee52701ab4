/*
 * Shows one exam for one student, both passed as intent extras. The local template and result
 * repositories are always the source of what is drawn. renderContent picks a report view when both
 * a template and a result are cached, and a template view otherwise. On a load or a swipe, a
 * locally stored result not yet marked synced is uploaded first. Otherwise the report is fetched
 * from the server, replaces the cached template and result, and the screen is drawn again.
 */
package com.alveto.evalbeestudent.ui.exam;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.clients.dataModels.OnlineScanDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentReportAppResponse;
import com.alveto.evalbeestudent.database.ResultDataJsonModel;
import com.alveto.evalbeestudent.database.TemplateDataJsonModel;
import com.alveto.evalbeestudent.database.repositories.ResultRepository;
import com.alveto.evalbeestudent.database.repositories.TemplateRepository;
import com.alveto.evalbeestudent.scanner.models.ResultItem;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.alveto.evalbeestudent.services.SyncSheetImageService;
import com.google.gson.Gson;

import unnamed.OnlineScanUploader;
import unnamed.DialogHelper;
import unnamed.ReportFetchTask;
import unnamed.ExamTemplateFragment;
import unnamed.ExamReportFragment;
import unnamed.BaseActivity;

public class ExamDetailActivity extends BaseActivity {

    private StudentEnrolledDto student;
    private ExamModelDto exam;
    /**
     * Stays null until a fetch succeeds. renderContent uses it to tell a server reply without a
     * template apart from no reply yet.
     */
    private StudentReportAppResponse reportResponse;
    private SwipeRefreshLayout swipeRefresh;
    private Context context = this;

    /**
     * Only the report fragment receives this listener. It enables swipe-to-refresh only at the top
     * of the content: at scrollY 120 the refresh is disabled, and at 0 it is enabled again.
     */
    private View.OnScrollChangeListener scrollListener = new View.OnScrollChangeListener() {
        @Override
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            swipeRefresh.setEnabled(scrollY == 0);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        swipeRefresh = findViewById(R.id.swipe_refresh);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));

        // Both extras are dereferenced without checks everywhere below, so the launching intent
        // must supply them.
        student=(StudentEnrolledDto) getIntent().getSerializableExtra("STUDENT_DTO");
        exam= (ExamModelDto) getIntent().getSerializableExtra("EXAM_MODEL");


        // onResume then draws from the cache at once, so cached content shows while this load is
        // still in progress.
        loadResult();
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadResult();
            }
        });

    }

    @Override
    public void onResume(){
        super.onResume();
        renderContent();
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    private void fetchReport() {

        new ReportFetchTask(this, exam.examId, student.rollNumber, (isSuccess, resultCode, result) -> {
            // On failure nothing is stored or re-rendered: the refresh spinner stops and the screen
            // keeps what renderContent last drew.
            if (isSuccess) {
                reportResponse = (StudentReportAppResponse) result;
                if (reportResponse != null) {
                    SheetTemplate2 sheetTemplate = reportResponse.getSheetTemplate();
                    ResultItem resultItem = reportResponse.getResultItem(sheetTemplate);
                    // The cached template is replaced only when the reply carries one; otherwise
                    // the previous template stays.
                    if(sheetTemplate!=null){
                        TemplateDataJsonModel templateDataJsonModel = new TemplateDataJsonModel(getExam().examId, getExam().name, reportResponse.templateString, System.currentTimeMillis());
                        TemplateRepository templateRepository= TemplateRepository.getInstance(getContext());
                        templateRepository.deleteTemplateJson(getExam().examId);
                        templateRepository.saveOrUpdateTemplateJson(templateDataJsonModel);
                    }
                    ResultRepository resultRepository= ResultRepository.getInstance(getContext());
                    // The stored result is deleted on every non-null reply and saved again only if
                    // the reply has one, so a reply without a result clears the local copy.
                    resultRepository.deleteStudentResult(getExam().examId, getStudent().rollNumber);
                    if(resultItem!=null){
                        ResultDataJsonModel resultDataJsonModel = new ResultDataJsonModel(getExam().examId, getStudent().rollNumber, new Gson().toJson(resultItem), true);
                        resultRepository.saveOrUpdateResultJsonAsSynced(resultDataJsonModel);
                    }
                }

                showResult();
            } else {
                swipeRefresh.setRefreshing(false);
            }
        });
    }


    private void showTemplateFragment(SheetTemplate2 sheetTemplate, StudentEnrolledDto student) {
        ExamTemplateFragment fragment = ExamTemplateFragment.newInstance(exam, sheetTemplate,student);
        // Using replace keeps a single fragment in the container when switching between the
        // template and report views.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_exam, fragment)
                .commit();
    }

    private void showResultFragment(SheetTemplate2 sheetTemplate, ResultItem resultItem, StudentEnrolledDto student) {
        ExamReportFragment fragment = ExamReportFragment.newInstance(exam, sheetTemplate, resultItem,student, scrollListener);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container_exam, fragment)
                .commit();
    }

    private void loadResult() {

        ResultDataJsonModel resultDataJsonModel = ResultRepository.getInstance(context).getResult(exam.examId, student.getRollNumber());
        // An unsynced local result must be uploaded first; fetchReport would otherwise delete it
        // when the server reply arrives.
        if(resultDataJsonModel!=null && !resultDataJsonModel.isSynced){
            syncResultOnline();
        }
        else {
            fetchReport();
        }
    }

    private void syncResultOnline() {
        ResultRepository resultRepository= ResultRepository.getInstance(context);
        // Read again here; loadResult is the only caller and has already checked that it is
        // non-null.
        ResultDataJsonModel resultDataJsonModel= resultRepository.getResult(exam.examId, student.getRollNumber());
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        new OnlineScanUploader(context, new OnlineScanDto(resultDataJsonModel.rollNo, resultDataJsonModel.examId, exam.orgId, resultDataJsonModel.resultItem, 0), (isSuccess, resultCode, data) -> {
            progressDialog.dismiss();
            if(isSuccess){
                // On success, the result is saved as synced so the next loadResult fetches instead
                // of uploading, and the sheet image download starts. On failure it stays unsynced,
                // so the next refresh retries the upload. Either way, the screen redraws from the
                // cache.
                resultRepository.saveOrUpdateResultJsonAsSynced(resultDataJsonModel);
                SyncSheetImageService.startDownload(getContext(), getExam().orgId,resultDataJsonModel.examId, resultDataJsonModel.rollNo, false);
            }
            showResult();
        });
    }

    private void showResult(){
        renderContent();
    }

    private ExamModelDto getExam() {
        return exam;
    }

    private StudentEnrolledDto getStudent() {
        return student;
    }

    private Context getContext() {
        return context;
    }

    /**
     * Parses the cached template JSON, then the cached result against that template, and chooses a
     * view from what is present.
     */
    private void renderContent() {
        TemplateRepository templateRepository = TemplateRepository.getInstance(context);
        TemplateDataJsonModel templateDataJsonModel = templateRepository.getTemplateJson(exam.examId);
        SheetTemplate2 sheetTemplate=null;
        if(templateDataJsonModel!=null){
            sheetTemplate=templateDataJsonModel.getSheetTemplateObject();
        }
        ResultItem resultItem=null;
        ResultRepository resultRepository = ResultRepository.getInstance(context);
        ResultDataJsonModel resultDataJsonModel = resultRepository.getResult(exam.examId,student.rollNumber);
        // The result is parsed only when a template exists, because getResultItem needs the
        // template.
        if(resultDataJsonModel!=null && sheetTemplate!=null) {
            resultItem = resultDataJsonModel.getResultItem(sheetTemplate);
        }
        // The "not available" dialog appears only after a fetch has replied without a template.
        // With no reply yet, a null template falls through to the template fragment.
        if(sheetTemplate==null  && reportResponse!=null) {

            swipeRefresh.setRefreshing(false);
            DialogHelper.show(this, R.string.invalid_exam, R.string.msg_exam_not_available, R.string.close, 0,0,null,null,null,0);
            return;
        }

        if(resultItem!=null && sheetTemplate!=null) {
            showResultFragment(sheetTemplate, resultItem, student);
        }
        else {
            // Also reached with a null sheetTemplate before any reply, and when a template exists
            // but no result is cached.
            showTemplateFragment(sheetTemplate, student);
        }
        swipeRefresh.setRefreshing(false);
    }
}
