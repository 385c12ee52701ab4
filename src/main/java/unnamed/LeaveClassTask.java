package unnamed;

import android.content.Context;

import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;

/**
 * Leaves a class the student had joined (ACCEPTED to REJECTED). See ClassStatusRequest.
 */
public class LeaveClassTask extends ClassStatusRequest {
    public LeaveClassTask(Context context, StudentEnrolledDto studentEnrolledDto, ResultCallback callback) {
        super(context, studentEnrolledDto, "leave", callback);
    }
}
