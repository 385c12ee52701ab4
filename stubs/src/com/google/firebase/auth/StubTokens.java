// Stand-in support (not the real Firebase library): the tokens of the Firebase Auth and Google Sign-In
// stand-ins, shared with the stub backend server. One secret, SECRET, lives here and nowhere else.
// Every token is "<kind>.<payload>.<sig>": payload = base64url (no padding) of UTF-8 text,
// sig = lowercase hex HMAC-SHA256(SECRET, "<kind>.<payload>").
//   ct  : custom token the server returns after a checked code; payload = email
//   id  : the user's id token (x-user-token); payload = uid "\n" email "\n" expiry millis
//   gid : a Google account's id token; payload = email "\n" display name
package com.google.firebase.auth;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class StubTokens {
    public static final String SECRET = "stub-auth-secret-2f9c41d7a6e84b05";
    public static final long ID_TOKEN_LIFETIME_MILLIS = 60 * 60 * 1000L;

    private StubTokens() {
    }

    /** The uid the auth stand-in gives an email: "u" + 27 hex digits of SHA-256 of the lower-cased email. */
    public static String uidFor(String email) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest(email.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.UTF_8));
            return "u" + hex(digest).substring(0, 27);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String issueCustomToken(String email) {
        return sign("ct", email);
    }

    /** The email a custom token was issued for, or null when it was not issued with SECRET. */
    public static String emailOfCustomToken(String token) {
        return open("ct", token);
    }

    public static String issueIdToken(String uid, String email) {
        return sign("id", uid + "\n" + email + "\n" + (System.currentTimeMillis() + ID_TOKEN_LIFETIME_MILLIS));
    }

    /** {uid, email} of a valid, unexpired id token, or null. */
    public static String[] verifyIdToken(String token) {
        String text = open("id", token);
        if (text == null) return null;
        String[] parts = text.split("\n", -1);
        if (parts.length != 3) return null;
        try {
            if (Long.parseLong(parts[2]) < System.currentTimeMillis()) return null;
        } catch (NumberFormatException e) {
            return null;
        }
        return new String[]{parts[0], parts[1]};
    }

    public static String issueGoogleIdToken(String email, String displayName) {
        return sign("gid", email + "\n" + (displayName == null ? "" : displayName));
    }

    /** {email, displayName or null} of a Google id token, or null. */
    public static String[] openGoogleIdToken(String token) {
        String text = open("gid", token);
        if (text == null) return null;
        int cut = text.indexOf('\n');
        if (cut <= 0) return null;
        String name = text.substring(cut + 1);
        return new String[]{text.substring(0, cut), name.isEmpty() ? null : name};
    }

    private static String sign(String kind, String text) {
        String payload = Base64.getUrlEncoder().withoutPadding()
                .encodeToString(text.getBytes(StandardCharsets.UTF_8));
        return kind + "." + payload + "." + hmac(kind + "." + payload);
    }

    private static String open(String kind, String token) {
        if (token == null) return null;
        String[] parts = token.split("\\.", -1);
        if (parts.length != 3 || !parts[0].equals(kind)) return null;
        if (!MessageDigest.isEqual(hmac(kind + "." + parts[1]).getBytes(StandardCharsets.UTF_8),
                parts[2].getBytes(StandardCharsets.UTF_8))) {
            return null;
        }
        try {
            return new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String hmac(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(SECRET.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return hex(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }
}
