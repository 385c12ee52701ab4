/*
 * Checks that Credential accepts only a JSON authentication response, both from its constructor
 * and when rebuilt from a Bundle through Credential.Companion.fromBundle.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.os.Bundle;

import androidx.credentials.internal.FrameworkClassParsingException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CredentialTest {
    /**
     * The Bundle key that fromBundle reads the response JSON from.
     */
    private static final String KEY = "androidx.credentials.BUNDLE_KEY_AUTHENTICATION_RESPONSE_JSON";

    @Test
    public void constructorAcceptsOnlyJson() {
        new Credential("{\"id\":\"abc\"}", new Bundle());
        // Both an empty string and plain text fail the JSON check with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new Credential("", new Bundle()));
        assertThrows(IllegalArgumentException.class, () -> new Credential("not json", new Bundle()));
    }

    @Test
    public void fromBundleReadsTheJsonOrFailsWithParsingException() throws Exception {
        Bundle data = new Bundle();
        data.putString(KEY, "{\"id\":\"abc\"}");
        Credential credential = Credential.Companion.fromBundle(data);
        assertEquals("{\"id\":\"abc\"}", credential.authenticationResponseJson);

        // fromBundle reports both a missing key and unparsable JSON as
        // FrameworkClassParsingException, not as the constructor's IllegalArgumentException.
        assertThrows(FrameworkClassParsingException.class, () -> Credential.Companion.fromBundle(new Bundle()));
        Bundle invalid = new Bundle();
        invalid.putString(KEY, "{broken");
        assertThrows(FrameworkClassParsingException.class, () -> Credential.Companion.fromBundle(invalid));
    }
}
