/*
 * Fetches the signed-in user's exam list from the server and caches it on the device. The
 * constructor starts the chain at once: fetchIdToken forces a fresh Firebase ID token,
 * requestExams sends a GET carrying the user id, email and token as headers, and the listener
 * parses the reply into an ExamProfile, saves it and reports it. Token, network and parsing
 * failures all reach notifyCallback with success false, status 400 and null data. Results arrive
 * later through the callback, never as return values.
 */
package com.alveto.evalbeestudent.clients;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.evalbeestudent.clients.dataModels.ExamModelDto;
import com.alveto.evalbeestudent.clients.dataModels.ExamProfile;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;

import java.io.Serializable;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.RequestQueueProvider;
import unnamed.ResultCallback;
import unnamed.ServerConfig;

public class GetExams {

    public ResultCallback callback;
    public Context context;
    /**
     * The query asks for page 0 with size 1000 and empty search and sort fields, so one call
     * returns at most 1000 exams and no further pages are requested.
     */
    public String examsUrl = "https://" + ServerConfig.getHost() + "/api-online/students-api/student/exams?searchInput=&page=0&size=1000&sortKey=&sortOrder=";
    public RequestQueue requestQueue;
    public SharedPreferences preferences;

    public GetExams(Context context, ResultCallback callback) {
        this.requestQueue = RequestQueueProvider.get(context);
        this.callback = callback;
        this.context = context;
        preferences = context.getApplicationContext().getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        // Because the fetch starts here, callback and context are assigned before this call so the
        // asynchronous listeners can use them.
        fetchIdToken();
    }

    /**
     * The token is captured by the anonymous request and read only when Volley asks for the
     * headers.
     */
    public final void requestExams(String token) {

        Request request = new StringRequest(Request.Method.GET,
                examsUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        parseResponse(response);
                    }

                    public void parseResponse(String response) {
                        try {
                            // Gson fills ExamsResponse.content from the "content" array of the
                            // JSON. If that field is missing, content stays null, and
                            // ExamProfile.getExamModelDtos later returns an empty list for it.
                            ExamsResponse examsResponse = new Gson().fromJson(response, ExamsResponse.class);
                            ExamProfile examProfile = new ExamProfile(examsResponse.content);
                            // The cache is written before the callback runs, so a callback that
                            // calls ExamProfile.getInstance already sees the new list.
                            examProfile.save(context);
                            notifyCallback(true, HttpURLConnection.HTTP_OK, examProfile);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any exception during parsing or saving is reported as 400, whatever
                            // the actual cause.
                            notifyCallback(false, 400, null);

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                        // Connection errors and HTTP error statuses are both collapsed into the
                        // same 400 result.
                        notifyCallback(false, 400, null);
                    }
                }
        ) {
            @Override
            public byte[] getBody() {
                // A GET sends no payload, so there is no body to return.
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                // The current user is read when the request is sent rather than when it was built.
                String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
                String userEmail = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                Map<String, String> headers = new HashMap<>();
                headers.put("x-user-id", userId);
                headers.put("x-user-email", userEmail);
                headers.put("x-user-token", token);
                return headers;
            }
        };

        // The timeout is 30 s, with 0 retries and a backoff multiplier of 1.0, so each call makes
        // exactly one attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0F));
        requestQueue.add(request);
    }

    /**
     * With no callback set, the outcome is silently dropped, but a successful result is still
     * saved.
     */
    public final void notifyCallback(boolean success, int statusCode, Object data) {
        if (callback != null) {
            callback.onResult(success, statusCode, data);
        }
    }

    public final void fetchIdToken() {
        FirebaseAuth.getInstance().
                getCurrentUser().
                getIdToken(true).
                addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            requestExams(task.getResult().getToken());
                        } else {
                            notifyCallback(false, 400, null);
                        }
                    }
                });
    }

    /**
     * This is the Gson target for the response body; any top-level fields other than content are
     * ignored.
     */
    public class ExamsResponse implements Serializable {
        ArrayList<ExamModelDto> content;
    }
}
