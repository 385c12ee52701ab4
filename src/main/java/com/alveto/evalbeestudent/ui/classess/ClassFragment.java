/*
 * Lists the student's enrolled classes and lets them accept or reject a class request or leave a
 * class. Each list load reads the enrolled classes from StudentEnrolledProfile. The load shows
 * either the list or an empty-state layout and stops the refresh spinner. A swipe reloads the list
 * and starts a background sync. A "DATA_SYNC_UPDATE" broadcast, received only between onResume and
 * onPause, reloads it again. Each row action runs a task behind a progress dialog that cannot be
 * dismissed, then reloads the list.
 */
package com.alveto.evalbeestudent.ui.classess;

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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.alveto.evalbeestudent.R;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;
import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledProfile;
import com.alveto.evalbeestudent.services.SyncClassesAndExams;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;

import unnamed.ClassBinding;
import unnamed.ClassAdapter;
import unnamed.AcceptRequestTask;
import unnamed.Callback;
import unnamed.DialogHelper;
import unnamed.LeaveClassTask;
import unnamed.RejectRequestTask;
import unnamed.ReceiverRegistrar;

public class ClassFragment extends Fragment  {
    private ClassAdapter adapter;
    /**
     * Replaced on every populateClasses call. Click positions index into it, so it must be the
     * same list the current adapter was built from.
     */
    private List<StudentEnrolledDto> enrolledClasses;

    private View rootView;
    private ClassBinding binding;
    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause. The fragment
     * lifecycle runs onCreateView before onResume, so the field is set before registration.
     */
    private BroadcastReceiver syncReceiver;
    private ListView listView;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Captured in onAttach and used for the repositories, dialogs, tasks and receiver
     * registration.
     */
    private Context context;
    private TextView studentNameView;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = ClassBinding.inflate(inflater, container, false);
        rootView = binding.getRoot();
        // These lookups must come before populateClasses, which toggles the list's visibility and
        // stops the refresh spinner.
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh_class);
        swipeRefresh.setColorSchemeColors(getResources().getIntArray(R.array.swipeRefreshColors));
        listView= rootView.findViewById(R.id.listView_class);
        studentNameView = rootView.findViewById(R.id.textView_studentName);
        setupListeners();
        populateClasses();
        // Only created here; registration waits for onResume so that updates arrive only while the
        // fragment is in the foreground.
        syncReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                refreshClasses();
            }
        };
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Only the binding is released; rootView, listView and the other view fields keep their
        // references.
        binding = null;
    }


    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Redraws at once from local data; when the sync finishes, its broadcast triggers
                // a second reload if the fragment is still resumed.
                refreshClasses();
                SyncClassesAndExams.startSync(context);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatches on the id of the clicked view, matching it against the three button
                // ids; position is used directly as an index into enrolledClasses.
                if (view.getId() == R.id.btnReject) {
                    onRejectClicked(enrolledClasses.get(position));
                }
                if (view.getId() == R.id.btnAccept) {
                    onAcceptClicked(enrolledClasses.get(position));
                }
                if (view.getId() == R.id.btnLeave) {
                    onLeaveClicked(enrolledClasses.get(position));
                }
            }
        });
    }

    private void onRejectClicked(StudentEnrolledDto studentEnrolledDto) {
        // Rejecting asks for confirmation first, while accepting starts at once.
        showRejectDialog(studentEnrolledDto);
    }

    private void onAcceptClicked(StudentEnrolledDto studentEnrolledDto) {
        acceptRequest(studentEnrolledDto);
    }

    private void onLeaveClicked(StudentEnrolledDto studentEnrolledDto) {
        showLeaveDialog(studentEnrolledDto);
    }

    private void acceptRequest(StudentEnrolledDto studentEnrolledDto) {

        // The dialog cannot be cancelled, so the user cannot act on the list again until the task
        // callback closes it.
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.please_wait));
        progressDialog.setCancelable(false);
        progressDialog.show();

        // The callback ignores isSuccess and resultCode: the dialog closes and the list reloads
        // whether or not the request worked.
        new AcceptRequestTask(context, studentEnrolledDto, (isSuccess, resultCode, data) -> {
            progressDialog.cancel();
            refreshClasses();
        });
    }

    private void showLeaveDialog(StudentEnrolledDto studentEnrolledDto) {

        // The progress dialog and LeaveClassTask are wrapped in this callback, so nothing starts
        // unless DialogHelper calls it.
        Callback onSuccess = result -> {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

           new LeaveClassTask(context, studentEnrolledDto, (isSuccess, resultCode, data) -> {
               progressDialog.cancel();
               refreshClasses();
           });
        };
        int topIcon = R.drawable.icon_logout;

        DialogHelper.show(context, R.string.leave_class, R.string.msg_leave_class, R.string.leave, R.string.cancel, 0, onSuccess, null, null, topIcon);
    }

    private void showRejectDialog(StudentEnrolledDto studentEnrolledDto) {

        // As with leaving, the reject task runs only from inside the dialog callback, and the list
        // reloads whatever the outcome.
        Callback onSuccess = result -> {
            ProgressDialog progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.setCancelable(false);
            progressDialog.show();

            new RejectRequestTask(context, studentEnrolledDto, (isSuccess, resultCode, data) -> {
                progressDialog.cancel();
                refreshClasses();
            });
        };
        int topIcon = R.drawable.icon_circlex_filled;

        DialogHelper.show(context, R.string.reject_request, R.string.msg_reject_request, R.string.decline, R.string.cancel, 0, onSuccess, null, null, topIcon);
    }


    public void onPause() {
        super.onPause();
        // Must pair with the registration in onResume; Android throws if a receiver that is not
        // registered is unregistered.
        context.unregisterReceiver(syncReceiver);
    }

    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED restricts delivery to broadcasts from this app.
        ReceiverRegistrar.registerReceiver(context,syncReceiver,new IntentFilter("DATA_SYNC_UPDATE"), Context.RECEIVER_NOT_EXPORTED);
    }

    private void populateClasses() {
        // On an empty list, the empty layout shows the signed-in Firebase user's display name, or
        // a blank one once signed out.
        enrolledClasses = StudentEnrolledProfile.getEnrolledClasses(context);
        if(enrolledClasses.isEmpty()){
            rootView.findViewById(R.id.layout_emptyClass).setVisibility(View.VISIBLE);
            FirebaseAuth auth= FirebaseAuth.getInstance();
            studentNameView.setText(auth.getCurrentUser() != null ? auth.getCurrentUser().getDisplayName() : "");
            listView.setVisibility(View.GONE);
        }
        else {
            listView.setVisibility(View.VISIBLE);
            // A new adapter is built on every load so that rows and click positions match the list
            // just read.
            adapter = new ClassAdapter(context, enrolledClasses);
            listView.setAdapter(adapter);
            rootView.findViewById(R.id.layout_emptyClass).setVisibility(View.GONE);
        }
        // Runs in both branches, so a swipe, a broadcast or a task callback always ends with the
        // spinner stopped.
        swipeRefresh.setRefreshing(false);
    }

    /**
     * Public entry point used by the receiver and by every task callback; it simply rereads local
     * data.
     */
    public void refreshClasses(){
        populateClasses();
    }
}
