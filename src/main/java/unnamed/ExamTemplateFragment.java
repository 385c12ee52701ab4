/*
 * Keeps an exam, its sheet template and the student's enrollment in fields and in the argument
 * bundle, and onCreate restores the fields from that bundle. onCreateView fills in the exam's
 * details and sets the buttons' visibility: viewing needs a template, and scanning also needs an
 * online exam that is active. Each click first copies the three values into the static
 * ScanSessionHolder through fillSession, then starts the activity that reads them there.
 */
package unnamed;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.clients.dataModels.OnlineState;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.scanner.models.SheetTemplate2;
import com.alveto.evalbeestudent.scanner.scansheet.ScanPaperActivity;
import com.alveto.evalbeestudent.ui.exam.ViewTemplateActivity;

/**
 * Shown for an exam without a result: the exam, a button that opens its answer sheet
 * (ViewTemplateActivity) and, for an online exam that is active, one that scans the filled sheet
 * (ScanPaperActivity). Both read the exam, template and student from ScanSessionHolder.
 */
public class ExamTemplateFragment extends Fragment {

    /**
     * newInstance sets these directly, and onCreate sets them again from the arguments; when the
     * system recreates the fragment, only the arguments remain.
     */
    public ExamModelDto exam;
    public SheetTemplate2 sheetTemplate;
    public StudentEnrolledDto student;

    /**
     * Like ExamReportFragment, the values also go into the arguments bundle and are read back in
     * onCreate. sheetTemplate may be null before the first report arrives; the buttons are hidden
     * then.
     */
    public static ExamTemplateFragment newInstance(ExamModelDto exam, SheetTemplate2 sheetTemplate, StudentEnrolledDto student) {
        ExamTemplateFragment fragment = new ExamTemplateFragment();
        fragment.exam = exam;
        fragment.sheetTemplate = sheetTemplate;
        fragment.student = student;
        Bundle args = new Bundle();
        args.putSerializable("EXAM", exam);
        args.putSerializable("TEMPLATE", sheetTemplate);
        args.putSerializable("STUDENT", student);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs on every creation, so the fields always end up holding the values read from the
        // bundle. It needs the arguments set by newInstance; without them getArguments returns
        // null.
        exam = (ExamModelDto) getArguments().getSerializable("EXAM");
        sheetTemplate = (SheetTemplate2) getArguments().getSerializable("TEMPLATE");
        student = (StudentEnrolledDto) getArguments().getSerializable("STUDENT");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_exam_template, container, false);
        ((TextView) rootView.findViewById(R.id.textView_templateExamName)).setText(exam.getName());
        ((TextView) rootView.findViewById(R.id.textView_templateClass)).setText(exam.getClassName());
        ((TextView) rootView.findViewById(R.id.textView_templateDate)).setText(exam.getExamDate());
        ((TextView) rootView.findViewById(R.id.textView_templateRollNo)).setText(student.rollNumber + "");

        View viewButton = rootView.findViewById(R.id.button_viewTemplate);
        View scanButton = rootView.findViewById(R.id.button_scanSheet);
        // Boolean.TRUE.equals treats a null online flag as false rather than throwing on unboxing.
        // Both parts must hold: an online flag of true with any state other than ACTIVE hides the
        // online label and the scan button.
        boolean online = Boolean.TRUE.equals(exam.getOnlineMode()) && exam.getOnlineState() == OnlineState.ACTIVE;
        rootView.findViewById(R.id.textView_onlineExam).setVisibility(online ? View.VISIBLE : View.GONE);
        viewButton.setVisibility(sheetTemplate != null ? View.VISIBLE : View.GONE);
        // Scan needs both conditions, a template and an online exam that is active; view needs
        // only the template.
        scanButton.setVisibility(sheetTemplate != null && online ? View.VISIBLE : View.GONE);

        viewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must run before startActivity, because the started screen reads the exam,
                // template and student from ScanSessionHolder and not from the intent.
                fillSession();
                startActivity(new Intent(getActivity(), ViewTemplateActivity.class));
            }
        });
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fillSession();
                Intent intent = new Intent(getActivity(), ScanPaperActivity.class);
                intent.putExtra("START_SCAN", true);
                intent.putExtra("PAGE_INDEX", 0);
                startActivity(intent);
            }
        });
        return rootView;
    }

    /**
     * Writes shared static state, so the session holds the values from whichever fragment's button
     * was pressed last.
     */
    public final void fillSession() {
        ScanSessionHolder.examModel = exam;
        ScanSessionHolder.sheetTemplate = sheetTemplate;
        ScanSessionHolder.rollInfo = student;
    }
}
