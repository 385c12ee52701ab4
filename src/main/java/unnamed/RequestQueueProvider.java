package unnamed;

import android.content.Context;

import com.android.volley.RequestQueue;

/**
 * The volley queue behind the app's ApiService.
 */
public class RequestQueueProvider {
    public static RequestQueue get(Context context) {
        return ApiServiceProvider.getApiService(context).getRequestQueue();
    }
}
