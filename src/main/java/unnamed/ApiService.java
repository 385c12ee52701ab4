package unnamed;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

/**
 * The app's one volley queue. Every request class adds its requests here.
 */
public class ApiService {
    private static ApiService instance;
    private final Context appContext;
    private final RequestQueue requestQueue;

    private ApiService(Context appContext) {
        this.appContext = appContext;
        // What Volley.newRequestQueue builds on current platforms (HttpURLConnection); that method also
        // names the removed Apache HTTP client, which the platform no longer ships.
        this.requestQueue = new RequestQueue(new DiskBasedCache(new File(appContext.getCacheDir(), "volley")),
                new BasicNetwork(new HurlStack()));
        this.requestQueue.start();
    }

    /** One queue per application; a new application (a fresh process or test) gets a new one. */
    public static synchronized ApiService getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.requestQueue.stop();
            }
            instance = new ApiService(appContext);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> Request<T> add(Request<T> request) {
        return requestQueue.add(request);
    }

    public <T> void addToRequestQueue(Request<T> request) {
        add(request);
    }
}
