/*
 * Models a public key credential whose authentication response is a JSON string, and rejects empty
 * or invalid JSON at construction. Companion.fromBundle rebuilds one from a framework Bundle by
 * reading the response under a fixed key.
 */
package unnamed;

import android.os.Bundle;

import androidx.credentials.internal.FrameworkClassParsingException;
import androidx.credentials.internal.RequestValidationHelper;

import java.util.Objects;

/**
 * Public key credential carrying the authentication response as JSON.
 */
public final class Credential extends androidx.credentials.Credential {
    public static final Companion Companion = new Companion();
    public final String authenticationResponseJson;

    public Credential(String authenticationResponseJson, Bundle data) {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", data);
        this.authenticationResponseJson = authenticationResponseJson;
        if (!RequestValidationHelper.Companion.isValidJSON(authenticationResponseJson)) {
            throw new IllegalArgumentException("authenticationResponseJson must not be empty, and must be a valid JSON");
        }
    }

    public static final class Companion {
        public Companion() {}

        public final Credential fromBundle(Bundle data) throws FrameworkClassParsingException {
            try {
                String authenticationResponseJson = data.getString(
                    "androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON");
                Objects.requireNonNull(authenticationResponseJson);
                return new Credential(authenticationResponseJson, data);
            } catch (Exception e) {
                throw new FrameworkClassParsingException();
            }
        }
    }
}
