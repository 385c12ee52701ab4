/*
 * Sends email data as a JSON POST to the server's query endpoint as soon as it is constructed,
 * using the given ApiService's Volley queue. The optional listener receives the string Success on
 * any successful response, whatever its body, or null on any error.
 */
package unnamed;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.alveto.evalbeestudent.clients.dataModels.EmailData;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;

public class UrlRequestSender{
    public String url;
    public ApiService apiService;
    public Callback listener;
    public EmailData emailData;

    public UrlRequestSender(EmailData emailData, ApiService apiService, Callback listener){
        this.url = "https://" + AppUtils.getServerHost() + ":8759/query";
        this.apiService = apiService;
        this.listener = listener;
        this.emailData = emailData;
        sendRequest();
    }

    public final void deliverResult(Object response) {
        if (listener != null)
            listener.onResult(response);
    }

    public final void sendRequest() {
        StringRequest jsonObjectRequest = new StringRequest(Request.Method.POST, this.url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                UrlRequestSender.this.deliverResult("Success");
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                UrlRequestSender.this.deliverResult(null);
            }
        }) {

            @Override
            public String getBodyContentType() {
                return "application/json";
            }

            @Override
            public byte[] getBody() {
                // The body is serialised from emailData with Gson on each call and encoded with
                // the platform default charset.
                return new Gson().toJson(emailData).getBytes();
            }
        };
        // A 30 second timeout with zero retries means a slow or failed request is reported once,
        // through the error listener.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
        this.apiService.addToRequestQueue(jsonObjectRequest);
    }


}
