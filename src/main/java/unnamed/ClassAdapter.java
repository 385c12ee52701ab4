/*
 * Binds each StudentEnrolledDto to a row_class view, reusing the recycled row when one is offered.
 * getView fills the class, organisation, student and roll-number texts, then takes the label text
 * and colour from the enrollment's status. showButton sets each action button's visibility and
 * wires its click to the parent list, and statusLabel maps a status to its string resource.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentStatus;

import java.util.List;

/**
 * Rows of the class list. An invitation (PENDING) shows Accept and Reject, a joined class
 * (ACCEPTED) shows Leave. A button's click is handed to the list as an item click whose view is
 * the button, so the list's item-click listener tells the actions apart by the view's id.
 */
public class ClassAdapter extends ArrayAdapter<StudentEnrolledDto> {

    public ClassAdapter(Context context, List<StudentEnrolledDto> enrollments) {
        super(context, R.layout.row_class, enrollments);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row still holds the previous item's text, colour, visibility and listeners,
        // so every one of them is overwritten below.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(R.layout.row_class, parent, false);
        StudentEnrolledDto enrolled = getItem(position);
        ((TextView) row.findViewById(R.id.textView_className)).setText(enrolled.getClassName());
        ((TextView) row.findViewById(R.id.textView_classOrg)).setText(enrolled.getOrgName());
        ((TextView) row.findViewById(R.id.textView_classStudent)).setText(enrolled.getStudentName() + " · "
                + getContext().getString(R.string.roll_number, enrolled.getRollNumber()));

        StudentStatus status = enrolled.getStudentStatus();
        TextView statusView = row.findViewById(R.id.textView_classStatus);
        // A null status gets an empty label here and the 'other' colour below; statusLabel is
        // called only for a non-null status, because a switch on null throws NullPointerException.
        statusView.setText(status == null ? "" : getContext().getString(statusLabel(status)));
        // PENDING takes the pending colour and ACCEPTED the accepted colour; REJECTED,
        // NOT_VERIFIED, null and any other value take the 'other' colour.
        statusView.setTextColor(ContextCompat.getColor(getContext(), status == StudentStatus.PENDING
                ? R.color.home_status_pending : status == StudentStatus.ACCEPTED
                ? R.color.home_status_accepted : R.color.home_status_other));

        // Accept and Reject show only for PENDING and Leave only for ACCEPTED, so a row with any
        // other status, null included, shows no buttons at all.
        showButton(row, R.id.btnAccept, status == StudentStatus.PENDING, parent, position);
        showButton(row, R.id.btnReject, status == StudentStatus.PENDING, parent, position);
        showButton(row, R.id.btnLeave, status == StudentStatus.ACCEPTED, parent, position);
        return row;
    }

    private void showButton(View row, int id, boolean shown, ViewGroup parent, int position) {
        View button = row.findViewById(id);
        button.setVisibility(shown ? View.VISIBLE : View.GONE);
        // The listener is set again on every bind, so the position it captures matches the row's
        // current item. The cast requires the adapter to sit in an AdapterView such as a ListView.
        button.setOnClickListener(v -> ((AdapterView<?>) parent).performItemClick(v, position, getItemId(position)));
    }

    /**
     * The default branch covers every constant not listed above, which all show as
     * status_not_registered.
     */
    private int statusLabel(StudentStatus status) {
        switch (status) {
            case PENDING:
                return R.string.status_invited;
            case ACCEPTED:
                return R.string.status_joined;
            case REJECTED:
                return R.string.status_rejected;
            case NOT_VERIFIED:
                return R.string.status_not_verified;
            default:
                return R.string.status_not_registered;
        }
    }
}
