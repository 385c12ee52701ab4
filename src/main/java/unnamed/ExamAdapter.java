/*
 * Binds each ExamModelDto to a row_exam view, reusing a recycled row when one is offered and
 * overwriting all its fields. The class line is filled on every bind but shown or hidden by a flag
 * fixed at construction.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;

import java.util.List;

/**
 * Rows of the exam list: the exam's name, its class (when showClass is set), its date and its
 * school. Shows the list it is given, in that list's order.
 */
public class ExamAdapter extends ArrayAdapter<ExamModelDto> {
    /**
     * Set once for the adapter, so a list shows the class on every row or on none.
     */
    private final boolean showClass;

    public ExamAdapter(Context context, List<ExamModelDto> exams, boolean showClass) {
        super(context, R.layout.row_exam, exams);
        this.showClass = showClass;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_exam, parent, false);
        ExamModelDto exam = getItem(position);
        ((TextView) row.findViewById(R.id.textView_examName)).setText(exam.getName());
        TextView classView = row.findViewById(R.id.textView_examClass);
        // exam_class and exam_date are format strings that take the class name and the date as
        // their argument.
        classView.setText(getContext().getString(R.string.exam_class, exam.getClassName()));
        classView.setVisibility(showClass ? View.VISIBLE : View.GONE);
        ((TextView) row.findViewById(R.id.textView_examDate))
                .setText(getContext().getString(R.string.exam_date, exam.getExamDate()));
        ((TextView) row.findViewById(R.id.textView_examOrg)).setText(exam.getOrgName());
        return row;
    }
}
