package unnamed;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * A string request whose callers override the body, the content type and the headers (JSON in,
 * the reply as a string).
 */
public class JsonPostRequest extends StringRequest {
    public JsonPostRequest(int method, String url, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }
}
