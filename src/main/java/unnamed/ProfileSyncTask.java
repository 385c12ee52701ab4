package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.dataModels.StudentUserProfileDto;

/**
 * Syncs the student's profile: without a profile it reads the server's, with one it saves that on
 * the server. Either way the profile the server answers with is stored locally (StudentUserProfileDto)
 * and handed to the callback. A student who never saved a profile gets 404.
 */
public class ProfileSyncTask extends StudentApiRequest {
    public StudentUserProfileDto profile;

    public ProfileSyncTask(Context context, ResultCallback callback) {
        this(context, null, callback);
    }

    public ProfileSyncTask(Context context, StudentUserProfileDto profile, ResultCallback callback) {
        super(context, callback);
        this.profile = profile;
        start(true);
    }

    @Override
    public int getMethod() {
        return profile == null ? Request.Method.GET : Request.Method.PUT;
    }

    @Override
    public String getUrl() {
        return apiUrl("/student/profile");
    }

    @Override
    public Object getBodyObject() {
        return profile;
    }

    @Override
    public Object parseResponse(String response) {
        StudentUserProfileDto stored = new JsonSerializer().fromJson(response, StudentUserProfileDto.class);
        stored.save(context);
        return stored;
    }
}
