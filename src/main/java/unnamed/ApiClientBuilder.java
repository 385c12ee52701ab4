package unnamed;

import android.content.Context;

/**
 * Builds the ApiService for a base URL. The queue is the app's one queue; each request names its
 * full URL itself.
 */
public class ApiClientBuilder {
    private final Context context;

    public ApiClientBuilder(Context context, String baseUrl) {
        this.context = context;
    }

    public ApiService build() {
        return ApiServiceProvider.getApiService(context);
    }
}
