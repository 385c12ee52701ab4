/*
 * Lists the student's locally stored exams in a chosen or default order, and opens a tapped exam's
 * detail screen with the enrollment that matches it. refreshExamList is the central step. It
 * reloads the exams, sorts them through applyFilter, rebuilds the adapter and toggles the
 * empty-state layout. Then it offers a join prompt for the first pending class enrollment. It runs
 * on view creation, when a filter is applied or cleared, on swipe-to-refresh, after a join or
 * reject request finishes, and on each "DATA_SYNC_UPDATE" broadcast received while the fragment is
 * resumed.
 */
package com.alveto.evalbeestudent.ui.exam;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.clients.dataModels.ExamProfile;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledProfile;
import com.alveto.evalbeestudent.clients.dataModels.StudentStatus;
import com.alveto.evalbeestudent.services.SyncClassesAndExams;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import unnamed.ReceiverRegistrar;
import unnamed.ExamsFragmentBinding;
import unnamed.ExamAdapter;
import unnamed.DialogHelper;
import unnamed.Callback;
import unnamed.FilterCallback;
import unnamed.AppUtils;
import unnamed.JoinRequestTask;
import unnamed.ResultCallback;
import unnamed.RejectRequestTask;

public class ExamsFragment extends Fragment {
    public ExamsFragmentBinding binding;
    public Context context;
    public ListView examList;
    public ArrayList<ExamModelDto> exams;
    public SwipeRefreshLayout swipeRefresh;
    public TextView studentNameView;
    public View rootView;
    public ExamAdapter examAdapter;
    public ImageButton filterButton;
    /**
     * The current sort choice. Null means the default order (date, descending) and hides the
     * applied-filter bar.
     */
    public ExamFilterDto filter;
    /**
     * Registered in onResume and unregistered in onPause, so sync broadcasts refresh the list only
     * while the fragment is in the foreground.
     */
    public BroadcastReceiver syncReceiver;

    /**
     * Set to true when a join prompt is shown, and back to false once a join or reject request
     * completes.
     */
    public boolean joinPromptShown = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Saved here because onCreateView, the dialogs and the receiver registration all use this
        // context.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ExamsFragmentBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        examList = rootView.findViewById(R.id.listView_activeExams);
        filterButton = rootView.findViewById(R.id.imageButton_filter_exam);
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_exams);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        studentNameView = rootView.findViewById(R.id.textView_studentName);
        // Must run after the views above are looked up, because it sets their visibility and the
        // list adapter.
        refreshExamList();
        setupRefresh();
        bindListeners();


        examList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the exams field directly. This lines up with the rows
                // because the adapter is built from this same list after it has been sorted.
                ExamModelDto exam = exams.get(position);
                ArrayList<StudentEnrolledDto> enrollments = enrollmentsMatching(exam);

                // No matching enrollment shows an error toast. Exactly one opens the detail screen
                // directly. Several let the student pick a roll number first.
                if (enrollments.isEmpty()) {
                    AppUtils.showToast(context, R.string.msg_no_roll_number_found, R.drawable.icon_circlex_filled, R.drawable.toast_red, Toast.LENGTH_LONG);
                } else if (enrollments.size() == 1) {
                    openExamDetail(exam, enrollments.get(0));
                } else if (enrollments.size() > 1){
                    showRollNumberDialog(exam, enrollments);
                } else {
                    view.setBackgroundResource(R.drawable.btn_bg_transparent_neutral_100);
                }
            }
        });

        // Any broadcast matching the filter registered in onResume reloads the list from local
        // storage.
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshExamList();
            }
        };
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding = null;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Uses the same context that onResume registered with, since unregistering must pair with
        // that registration.
        context.unregisterReceiver(syncReceiver);

    }

    @Override
    public void onResume() {
        super.onResume();


        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ReceiverRegistrar.registerReceiver(
                context,
                syncReceiver,
                new IntentFilter("DATA_SYNC_UPDATE"),
                Context.RECEIVER_NOT_EXPORTED
        );

    }


    private void refreshExamList() {
        // Re-reads the exams from local storage on every call, so the list shows the latest synced
        // data. It replaces the previous list object.
        exams = ExamProfile.getExams(context);
        // In the empty case, the empty layout shows the signed-in user's display name, or empty
        // text when nobody is signed in. Both the list and the filter button are hidden.
        if (exams.isEmpty()) {
            rootView.findViewById(R.id.layout_emptyExam).setVisibility(View.VISIBLE);
            studentNameView.setText(FirebaseAuth.getInstance().getCurrentUser() != null ? FirebaseAuth.getInstance().getCurrentUser().getDisplayName() : "");
            examList.setVisibility(View.GONE);
            filterButton.setVisibility(View.GONE);
        } else {
            // Sorting happens before the adapter is created, so the adapter receives the list in
            // its final order.
            applyFilter();
            examList.setVisibility(View.VISIBLE);
            filterButton.setVisibility(View.VISIBLE);
            examAdapter = new ExamAdapter(context, exams, true);
            examList.setAdapter(examAdapter);
            rootView.findViewById(R.id.layout_emptyExam).setVisibility(View.GONE);
        }
        // Stops the swipe spinner on both paths, including refreshes that were not started by a
        // swipe.
        swipeRefresh.setRefreshing(false);
//        This will ensure that join class prompt is displayed after exams are refreshed.
        showJoinPrompt();
    }

    public final void applyFilter() {
        // These defaults apply when no filter is set.
        ExamFilterDto.ExamSortBy sortBy = ExamFilterDto.ExamSortBy.DATE;
        boolean ascending = false;
        if (filter != null) {
            ascending = filter.ascending;
            sortBy = filter.sortBy;
            rootView.findViewById(R.id.layout_applied_filter).setVisibility(View.VISIBLE);
            TextView textViewFilter = rootView.findViewById(R.id.text_view_active_filter);
            // The label reads "<key> - <direction>". For example, NAME with ascending true shows
            // the name string and the ascending string joined by " - ". Any key other than DATE or
            // NAME is labelled as class.
            textViewFilter.setText(((filter.sortBy == ExamFilterDto.ExamSortBy.DATE) ? getString(R.string.date) : (filter.sortBy == ExamFilterDto.ExamSortBy.NAME) ? getString(R.string.name) : getString(R.string.lbl_class)) + " - " + (filter.ascending ? getString(R.string.ascending) : getString(R.string.descending)));
        } else {
            rootView.findViewById(R.id.layout_applied_filter).setVisibility(View.GONE);
        }
        // Returns nothing, so the new order takes effect through the exams list passed in. The
        // caller then hands that list to the adapter.
        new ExamSorter().sort(sortBy, exams, ascending);
    }

    public final void bindListeners() {
        rootView.findViewById(R.id.button_clear_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing restores the default order, and the refresh that follows hides the
                // applied-filter bar.
                filter = null;
                refreshExamList();
            }
        });
        filterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ExamFilterDialog filterDialog = new ExamFilterDialog(context, filter, new FilterCallback() {
                    @Override
                    public void onFilterResult(Object result) {
                        // Only an ExamFilterDto result replaces the filter; any other result
                        // leaves the current sort untouched.
                        if (result instanceof ExamFilterDto) {
                            filter = (ExamFilterDto) result;
                            refreshExamList();
                        }
                    }
                });
                filterDialog.show();
            }
        });
    }

    public final void showJoinPrompt() {
        List<StudentEnrolledDto> enrollments = StudentEnrolledProfile.getEnrolledClasses(context);
        for (StudentEnrolledDto enrolled : enrollments) {
            // Only enrollments still marked PENDING get a prompt.
            if (enrolled.studentStatus != StudentStatus.PENDING) continue;

            Callback onJoin = new Callback() {
                @Override
                public void onResult(Object result) {
                    sendJoinRequest(enrolled);
                }
            };
            Callback onDecline = new Callback() {
                @Override
                public void onResult(Object result) {
                    showRejectDialog(enrolled);
                }
            };

            // Because refreshExamList calls this method every time, a still-pending enrollment is
            // prompted again on each refresh.
            joinPromptShown = true;
            DialogHelper.showPromptDialog(context,
                getString(R.string.title_join_class),
                "Join class " + enrolled.className + " as " + enrolled.getStudentName()
                        + " with roll number " + enrolled.rollNumber + "?",
                R.string.join, R.string.decline,0 , onJoin, onDecline, null,R.drawable.icon_circlex_filled
            );
            // Stops after the first pending enrollment, so at most one prompt appears per call.
            // Any other pending classes wait for a later refresh.
            break;
        }
    }

    /**
     * Shows a non-cancelable progress dialog while the join request runs. Whatever the outcome,
     * the callback closes the dialog, clears joinPromptShown and reloads the list.
     */
    private void sendJoinRequest(StudentEnrolledDto student) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(R.string.please_wait));
        dialog.setCancelable(false);
        dialog.show();

        new JoinRequestTask(context, student, new ResultCallback() {
            @Override
            public void onResult(boolean success, int statusCode, Object data) {
                dialog.dismiss();
                joinPromptShown = false;
                refreshExamList();
            }
        });
    }
    /**
     * Declining asks for confirmation first. Only the confirm button sends the reject request.
     * Cancel has a null callback, so the enrollment stays pending and is prompted again on the
     * next refresh.
     */
    private void showRejectDialog(StudentEnrolledDto student) {

        Callback onReject = new Callback() {
            @Override
            public void onResult(Object result) {
                ProgressDialog dialog = new ProgressDialog(context);
                dialog.setMessage(context.getString(R.string.please_wait));
                dialog.setCancelable(false);
                dialog.show();

                new RejectRequestTask(context, student, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, int statusCode, Object data) {
                        dialog.dismiss();
                        joinPromptShown = false;
                        refreshExamList();
                    }
                });
            }
        };

        DialogHelper.showConfirmDialog(
                context,
                R.string.reject_request,
                R.string.msg_reject_request,
                R.string.decline,
                R.string.cancel,
                0,
                onReject,
                null,
                null,
                R.drawable.icon_circlex_filled
        );
    }

    /**
     * Matches on both orgId and className, so a class with the same name in another organization
     * is excluded. Several matches occur when the student has more than one enrollment in that
     * class.
     */
    public final ArrayList<StudentEnrolledDto> enrollmentsMatching(ExamModelDto exam) {
        List<StudentEnrolledDto> enrollments = StudentEnrolledProfile.getEnrolledClasses(context);
        ArrayList<StudentEnrolledDto> matched = new ArrayList<>();
        for (StudentEnrolledDto e : enrollments) {
            if (e.orgId.equals(exam.orgId) && e.className.equals(exam.className)) matched.add(e);
        }
        return matched;
    }

    /**
     * An action sheet lists the roll numbers in the same order as the enrollments, so a tapped
     * position maps straight back to its enrollment.
     */
    public final void showRollNumberDialog(ExamModelDto exam, ArrayList<StudentEnrolledDto> enrollments) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context,R.style.Material_Alert_Dialog_1);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_action_sheet, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();

        TextView messageView = dialogView.findViewById(R.id.textView_alert_msg);
        TextView titleView = dialogView.findViewById(R.id.textView_alert_title);
        ListView listView = dialogView.findViewById(R.id.listView_action);
        Button button = dialogView.findViewById(R.id.dialog_button_cancel);


        ArrayAdapter adapter = new ArrayAdapter(context,
                R.layout.actionsheet_list_item, enrollments.stream().map(e -> e.rollNumber).collect(Collectors.toList()));
        listView.setAdapter(adapter);
        titleView.setText(R.string.select_rollno);
        messageView.setVisibility(View.GONE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                StudentEnrolledDto selected = enrollments.get(position);
                openExamDetail(exam, selected);
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Passes the exam and the chosen enrollment as extras, which requires both types to be
     * Serializable or Parcelable for putExtra to accept them.
     */
    public final void openExamDetail(ExamModelDto exam, StudentEnrolledDto enrolledDto) {
        Intent i = new Intent(context, ExamDetailActivity.class);
        i.putExtra("EXAM_MODEL", exam);
        i.putExtra("STUDENT_DTO", enrolledDto);
        startActivity(i);
    }

    public final void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starts a sync, then reloads right away from local data, which also stops the
                // spinner. The reload does not wait for the sync's results.
                SyncClassesAndExams.startSync(context);
                refreshExamList();
            }
        });
    }
}
