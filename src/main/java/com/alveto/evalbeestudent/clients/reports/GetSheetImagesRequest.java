/*
 * Fetches the sheet images stored for one roll number of one exam and reports the outcome through
 * a ResultCallback. The constructor builds the URL and at once calls fetchIdToken, which asks
 * Firebase for the signed-in user's ID token. On success requestSheetImages sends a GET carrying
 * the user id, email and token as headers; if the token fetch fails, the callback gets status 400.
 * Every outcome (parsed list, HTTP error or token failure) passes through deliverResult, which
 * does nothing when no listener is set.
 */
package com.alveto.evalbeestudent.clients.reports;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.Response;
import com.alveto.evalbeestudent.clients.dataModels.SheetImageDto;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import unnamed.ApiService;
import unnamed.ApiServiceProvider;
import unnamed.AppUtils;
import unnamed.ResultCallback;

public class GetSheetImagesRequest {
    public ApiService requestQueue;
    public String url;
    public ResultCallback listener;

    public GetSheetImagesRequest(Context context, long examId, long rollNumber, ResultCallback listener) {
        this.listener = listener;
        this.requestQueue = ApiServiceProvider.getApiService(context);
        // examId and rollNumber go into the path unchanged, e.g. exam 12 and roll 7 give
        // ".../exams/12/sheet-images/7".
        this.url = "https://" + AppUtils.getApiHost() + "/api/sync/exams/" + examId + "/sheet-images/" + rollNumber;

        // Creating the object is enough to send the request; url and listener must be assigned
        // above first, because the asynchronous token callback reads them.
        fetchIdToken();
    }

    public final void requestSheetImages(String token) {
        StringRequest sheetsGetRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                parseResponse(response);
            }

            public void parseResponse(String response) {
                try {
                    // Gson turns the JSON array into an ArrayList of SheetImageDto; any parse
                    // exception is reported as status 400 with a null result.
                    ArrayList<SheetImageDto> sheetImageDtos = new Gson().fromJson(response, new TypeToken<ArrayList<SheetImageDto>>(){}.getType());
                    deliverResult(true, HttpURLConnection.HTTP_OK, sheetImageDtos);
                } catch (Exception e) {
                    e.printStackTrace();
                    deliverResult(false, 400, null);
                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // 400 is the fallback when Volley has no HTTP response, such as a timeout or no
                // connection, so the listener still gets a code; here the result is the error
                // message string, not a list.
                int errorCode=400;
                if(error.networkResponse!=null){
                    errorCode=error.networkResponse.statusCode;
                }
                deliverResult( false,errorCode, error.getMessage());
            }
        }) {
            @Override
            public byte[] getBody() {
                return null;
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map getHeaders() {
                // Requires a signed-in user, since getCurrentUser is dereferenced directly each
                // time the headers are built.
                String userId=FirebaseAuth.getInstance().getCurrentUser().getUid();
                String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
                Map headers = new HashMap<>();
                headers.put("x-user-id", userId);
                headers.put("x-user-email", email);
                headers.put("x-user-token", token);
                return headers;
            }
        };

        // 20 second timeout, zero retries, backoff multiplier 1: a slow server fails once instead
        // of the GET being sent again.
        sheetsGetRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                0,
                1
        ));
        requestQueue.add(sheetsGetRequest);
    }

    public final void deliverResult(boolean success, int statusCode, Object result) {
        if (listener != null) {
            listener.onResult(success, statusCode, result);
        }
    }

    public final void fetchIdToken() {
        // Passing false lets Firebase return a cached token that is still valid rather than
        // forcing a refresh.
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    requestSheetImages(task.getResult().getToken());
                } else {
                    deliverResult(false, 400, null);
                }
            }
        });
    }
}
