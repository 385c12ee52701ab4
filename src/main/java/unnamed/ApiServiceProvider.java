package unnamed;

import android.content.Context;

/**
 * Hands out the app's ApiService.
 */
public class ApiServiceProvider {
    public static ApiService getApiService(Context context) {
        return ApiService.getInstance(context);
    }
}
