package unnamed;

import android.content.Context;

import com.alveto.evalbeestudent.clients.dataModels.StudentEnrolledDto;

/**
 * Accepts a class invitation (PENDING to ACCEPTED). See ClassStatusRequest.
 */
public class AcceptRequestTask extends ClassStatusRequest {
    public AcceptRequestTask(Context context, StudentEnrolledDto studentEnrolledDto, ResultCallback callback) {
        super(context, studentEnrolledDto, "accept", callback);
    }
}
