package unnamed;

import android.content.Context;

import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;

/**
 * Joins the class the student was invited to (PENDING to ACCEPTED). See ClassStatusRequest.
 */
public class JoinRequestTask extends ClassStatusRequest {
    public JoinRequestTask(Context context, StudentEnrolledDto studentEnrolledDto, ResultCallback callback) {
        super(context, studentEnrolledDto, "join", callback);
    }
}
