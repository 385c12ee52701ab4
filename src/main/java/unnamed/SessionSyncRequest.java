package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.alveto.evalbeestudent.clients.dataModels.SessionProfile;
import com.alveto.evalbeestudent.clients.dataModels.StudentRemoteConfig;
import com.google.gson.Gson;

/**
 * Fetches the session: its id and the app's remote config (version gate) as JSON in configData.
 * Stores the session under "session_profile" and the config as StudentRemoteConfig, which
 * SplashActivity reads; the callback gets the SessionProfile.
 */
public class SessionSyncRequest extends StudentApiRequest {

    public SessionSyncRequest(Context context, ResultCallback callback) {
        super(context, callback);
        send(Request.Method.GET, apiUrl("/student/session"), null, null, true);
    }

    @Override
    public Object parseResponse(String response) {
        Gson gson = new Gson();
        SessionProfile sessionProfile = gson.fromJson(response, SessionProfile.class);
        StudentRemoteConfig remoteConfig = gson.fromJson(sessionProfile.getConfigData(), StudentRemoteConfig.class);
        if (remoteConfig != null) {
            remoteConfig.save(context);
        }
        context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE).edit()
                .putString("session_profile", response).commit();
        return sessionProfile;
    }
}
