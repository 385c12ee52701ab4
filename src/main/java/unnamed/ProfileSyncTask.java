package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.dataModels.StudentUserProfileDto;
import com.google.gson.Gson;

/**
 * Syncs the student's profile: without a profile it reads the server's, with one it saves that on
 * the server. Either way the profile the server answers with is stored locally (StudentUserProfileDto)
 * and handed to the callback. A student who never saved a profile gets 404.
 */
public class ProfileSyncTask extends StudentApiRequest {
    public ProfileSyncTask(Context context, ResultCallback callback) {
        this(context, null, callback);
    }

    public ProfileSyncTask(Context context, StudentUserProfileDto profile, ResultCallback callback) {
        super(context, callback);
        send(profile == null ? Request.Method.GET : Request.Method.PUT, apiUrl("/student/profile"), profile, null, true);
    }

    @Override
    public Object parseResponse(String response) {
        StudentUserProfileDto stored = new Gson().fromJson(response, StudentUserProfileDto.class);
        stored.save(context);
        return stored;
    }
}
