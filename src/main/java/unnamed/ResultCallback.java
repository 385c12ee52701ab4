package unnamed;

/**
 * Outcome of a server request: whether it succeeded, the HTTP status (or the code the request
 * class reports) and the parsed data.
 */
public interface ResultCallback {
    void onResult(boolean success, int statusCode, Object data);
}
