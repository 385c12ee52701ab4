// Stand-in for Firebase Auth's AuthCredential (plain stand-in, not the real library): a Google credential.
package unnamed;

public class LoginCredential {
    private final String provider;
    private final String idToken;
    private final String accessToken;

    LoginCredential(String provider, String idToken, String accessToken) {
        this.provider = provider;
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getProvider() {
        return provider;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
