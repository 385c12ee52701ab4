package unnamed;

import android.content.Context;

import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;

/**
 * Declines a class invitation (PENDING to REJECTED). See ClassStatusRequest.
 */
public class RejectRequestTask extends ClassStatusRequest {
    public RejectRequestTask(Context context, StudentEnrolledDto studentEnrolledDto, ResultCallback callback) {
        super(context, studentEnrolledDto, "reject", callback);
    }
}
