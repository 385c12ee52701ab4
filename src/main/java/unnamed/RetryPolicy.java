package unnamed;

import com.android.volley.DefaultRetryPolicy;

/**
 * Volley's default retry policy: timeout in milliseconds, retries, backoff multiplier.
 */
public class RetryPolicy extends DefaultRetryPolicy {
    public RetryPolicy(int timeoutMs, int maxRetries, float backoffMultiplier) {
        super(timeoutMs, maxRetries, backoffMultiplier);
    }
}
