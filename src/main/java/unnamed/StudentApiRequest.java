package unnamed;

import android.content.Context;
import com.android.volley.DefaultRetryPolicy;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GetTokenResult;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * The chain every student-API request runs, as GetExams does it: a fresh ID token, then the
 * request with the x-user-id / x-user-email / x-user-token headers and a JSON body, then the
 * ResultCallback. Success reports 200 with the parsed data; an HTTP error reports its status (400
 * without a response), a parse failure or failed token 400, both with null data. Each subclass
 * calls send(...) last in its constructor, so building an instance sends the request.
 */
public abstract class StudentApiRequest {
    public static final String API_PATH = "/api-online/students-api";

    public ResultCallback callback;
    public Context context;
    public RequestQueue requestQueue;

    protected StudentApiRequest(Context context, ResultCallback callback) {
        this.requestQueue = RequestQueueProvider.get(context);
        this.callback = callback;
        this.context = context;
    }

    public static String apiUrl(String path) {
        return "https://" + ServerConfig.getHost() + API_PATH + path;
    }

    public int method;
    public String url;
    public Object body;
    public Class<?> responseType;

    /** Sends body (null: none) to url and reads the reply as responseType; see start for signedIn. */
    protected final void send(int method, String url, Object body, Class<?> responseType, boolean signedIn) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.responseType = responseType;
        start(signedIn);
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** The object sent as JSON, or null for no body. */
    public Object getBodyObject() {
        return body;
    }

    /** Reads (and stores) the reply; the result goes to the callback. */
    public Object parseResponse(String response) throws Exception {
        return new Gson().fromJson(response, responseType);
    }

    /** Hands the parsed reply to the callback; a subclass may do more first. */
    public void onSuccess(Object result) {
        notifyCallback(true, HttpURLConnection.HTTP_OK, result);
    }

    /** signedIn: the request carries the user's headers, so it waits for a fresh ID token. */
    public final void start(boolean signedIn) {
        if (!signedIn) {
            sendRequest(null);
            return;
        }
        if (FirebaseAuth.getInstance().getCurrentUser() == null) {
            notifyCallback(false, HttpURLConnection.HTTP_UNAUTHORIZED, null);
            return;
        }
        FirebaseAuth.getInstance().getCurrentUser().getIdToken(true)
                .addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
                    @Override
                    public void onComplete(Task<GetTokenResult> task) {
                        if (task.isSuccessful()) {
                            sendRequest(task.getResult().getToken());
                        } else {
                            notifyCallback(false, 400, null);
                        }
                    }
                });
    }

    public final void sendRequest(String token) {
        Request request = new StringRequest(getMethod(), getUrl(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Object result;
                        try {
                            result = parseResponse(response);
                        } catch (Exception e) {
                            e.printStackTrace();
                            notifyCallback(false, 400, null);
                            return;
                        }
                        onSuccess(result);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        int statusCode = 400;
                        if (error.networkResponse != null) {
                            statusCode = error.networkResponse.statusCode;
                        }
                        notifyCallback(false, statusCode, null);
                    }
                }) {
            @Override
            public byte[] getBody() {
                Object body = getBodyObject();
                return body == null ? null : new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
            }

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                if (token != null) {
                    headers.put("x-user-id", FirebaseAuth.getInstance().getCurrentUser().getUid());
                    headers.put("x-user-email", FirebaseAuth.getInstance().getCurrentUser().getEmail());
                    headers.put("x-user-token", token);
                }
                return headers;
            }
        };
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 0, 1.0F));
        requestQueue.add(request);
    }

    public final void notifyCallback(boolean success, int statusCode, Object data) {
        if (callback != null) {
            callback.onResult(success, statusCode, data);
        }
    }
}
