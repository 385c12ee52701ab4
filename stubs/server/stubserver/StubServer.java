// Stand-in for the app's backend (not the real service): a small HTTPS server on this machine that answers every
// path the app calls, with its state seeded from stub-seed.json (stubs/data). Port 8443 serves the students' API
// and the sync API, port 8759 serves /query. Admin paths for tests: GET /admin/otp?email=..,
// GET /admin/state, POST /admin/reset (back to the seed).
package stubserver;

import com.google.firebase.auth.StubTokens;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServer {
    public static final int API_PORT = Integer.getInteger("stub.api.port", 8443);
    public static final int QUERY_PORT = Integer.getInteger("stub.query.port", 8759);
    static final String API = "/api-online/students-api";
    static final long OTP_LIFETIME_MILLIS = 10 * 60 * 1000L;
    static final int OTP_MAX_TRIES = 5;

    private static final Pattern EMAIL = Pattern.compile("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$");
    private static final Pattern EXAM_PATH = Pattern.compile("^" + API + "/student/exams/(\\d+)/(report|online-scan)$");
    private static final Pattern IMAGES_PATH = Pattern.compile("^/api/sync/exams/(\\d+)/sheet-images(?:/(\\d+))?$");
    private static final Pattern CLASS_ACTION = Pattern.compile("^" + API + "/student/classes/(join|accept|reject|leave)$");

    private static HttpsServer apiServer;
    private static HttpsServer queryServer;
    private static FileLock machineLock;

    final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    StubState state;

    private StubServer() throws IOException {
        state = StubState.load(readSeed());
    }

    // ---- starting -------------------------------------------------------------------------------------

    /**
     * Starts the server once per JVM (both ports). A second call, also from another Robolectric sandbox (another
     * class loader), does nothing. The server threads are daemon threads, so they never keep a JVM alive. While
     * another JVM on this machine runs its stub server (another test run), this waits until that JVM ends.
     */
    public static synchronized void ensureStarted() {
        if (apiServer != null || "true".equals(System.getProperty("stub.server.running"))) {
            return;
        }
        holdMachineLock();
        Throwable[] failure = new Throwable[1];
        Thread starter = new Thread(() -> {
            try {
                // A JVM that does not take the lock may still hold the ports for a while.
                for (int i = 0; ; i++) {
                    try {
                        start();
                        return;
                    } catch (BindException e) {
                        if (i == 10 * 60) throw e;
                        if (i == 0) System.out.println("[stub-server] ports in use; waiting for them");
                        Thread.sleep(1000);
                    }
                }
            } catch (Throwable t) {
                failure[0] = t;
            }
        }, "stub-server-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (failure[0] != null) {
            throw new IllegalStateException("stub server did not start", failure[0]);
        }
        System.setProperty("stub.server.running", "true");
    }

    /** The README's start: runs until the process is killed. */
    public static void main(String[] args) throws Exception {
        holdMachineLock();
        start();
        System.out.println("[stub-server] listening on https://localhost:" + API_PORT + " and https://localhost:"
                + QUERY_PORT + "/query");
        Thread.currentThread().join();
    }

    /**
     * One stub server per machine and port at a time: the lock file is held until this JVM ends, so a run that
     * starts while another holds the ports waits for it instead of talking to (and resetting) its server.
     */
    private static void holdMachineLock() {
        if (machineLock != null) {
            return;
        }
        File file = new File(System.getProperty("java.io.tmpdir"), "stub-server-" + API_PORT + ".lock");
        try {
            FileChannel channel = FileChannel.open(file.toPath(), StandardOpenOption.CREATE, StandardOpenOption.WRITE);
            for (int i = 0; i < 20 * 60; i++) {
                machineLock = channel.tryLock();
                if (machineLock != null) {
                    return;
                }
                if (i == 0) {
                    System.out.println("[stub-server] another JVM runs the stub server; waiting for it to end");
                }
                Thread.sleep(1000);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("stub server lock " + file, e);
        }
        throw new IllegalStateException("another JVM kept the stub server's ports for 20 minutes (" + file + ")");
    }

    private static void start() throws Exception {
        StubServer server = new StubServer();
        SSLContext ssl = sslContext();
        HttpsServer api = HttpsServer.create(new InetSocketAddress("localhost", API_PORT), 0);
        HttpsServer query;
        try {
            query = HttpsServer.create(new InetSocketAddress("localhost", QUERY_PORT), 0);
        } catch (IOException e) {
            api.stop(0);
            throw e;
        }
        for (HttpsServer s : new HttpsServer[]{api, query}) {
            s.setHttpsConfigurator(new HttpsConfigurator(ssl));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "stub-server");
                t.setDaemon(true);
                return t;
            }));
        }
        api.createContext("/", exchange -> server.handle(exchange, false));
        query.createContext("/", exchange -> server.handle(exchange, true));
        api.start();
        query.start();
        apiServer = api;
        queryServer = query;
        System.out.println("[stub-server] started; seed student " + server.state.seedStudentEmail());
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore");
        if (path == null) {
            path = System.getProperty("javax.net.ssl.trustStore", "target/stub-server.jks");
        }
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private static String readSeed() throws IOException {
        String path = System.getProperty("stub.seed");
        InputStream in = path != null ? new FileInputStream(path) : StubServer.class.getResourceAsStream("/stub-seed.json");
        if (in == null) {
            in = new FileInputStream(new File("stubs/data/stub-seed.json"));
        }
        try (InputStream seed = in) {
            return new String(readAll(seed), StandardCharsets.UTF_8);
        }
    }

    // ---- test helpers (over HTTPS, so they work from any class loader or process) ------------------------

    /** The one-time code last issued for the address, or null. */
    public static String issuedOtp(String email) {
        try {
            String body = call("GET", "/admin/otp?email=" + java.net.URLEncoder.encode(email, "UTF-8"));
            return body == null ? null : JsonParser.parseString(body).getAsJsonObject().get("otp").getAsString();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The server's whole state as JSON (enrollments, profiles, devices, queries, reports, sheetImages, ...). */
    public static JsonObject state() {
        try {
            return JsonParser.parseString(call("GET", "/admin/state")).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Puts the state back to the seed. */
    public static void reset() {
        try {
            call("POST", "/admin/reset");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String call(String method, String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://localhost:" + API_PORT + path).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(10000);
        int status = connection.getResponseCode();
        if (status == HttpURLConnection.HTTP_NOT_FOUND) {
            return null;
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("stub server answered " + status + " to " + path);
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    // ---- routing --------------------------------------------------------------------------------------

    static final class HttpError extends Exception {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The signed-in caller: the headers' uid and email, checked against the id token. */
    static final class Caller {
        final String uid;
        final String email;

        Caller(String uid, String email) {
            this.uid = uid;
            this.email = email;
        }
    }

    private void handle(HttpExchange exchange, boolean queryPort) throws IOException {
        int status = HttpURLConnection.HTTP_OK;
        Object reply;
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            synchronized (this) {
                reply = queryPort ? routeQuery(method, path, body) : route(exchange, method, path, body);
            }
        } catch (HttpError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("status", e.status);
            error.addProperty("message", e.getMessage());
            reply = error;
        } catch (Exception e) {
            e.printStackTrace();
            status = HttpURLConnection.HTTP_INTERNAL_ERROR;
            reply = null;
        }
        byte[] bytes = gson.toJson(reply).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.getResponseHeaders().set("Cache-Control", "no-store, no-cache");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object routeQuery(String method, String path, String body) throws HttpError {
        if (path.equals("/query") && method.equals("POST")) {
            JsonObject query = parseObject(body);
            if (blank(query, "userMailId") || blank(query, "mailBody")) {
                throw new HttpError(400, "userMailId and mailBody are required");
            }
            query.addProperty("receivedOn", Instant.now().toEpochMilli());
            state.queries.add(query);
            return message("Query received");
        }
        throw new HttpError(404, "No such path: " + method + " " + path);
    }

    private Object route(HttpExchange exchange, String method, String path, String body) throws Exception {
        String query = exchange.getRequestURI().getRawQuery();
        // admin (tests and the README's user)
        if (path.equals("/admin/otp")) {
            String email = normalize(param(query, "email"));
            StubState.Otp otp = state.otps.get(email);
            if (otp == null) {
                throw new HttpError(404, "No code issued for " + email);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("email", email);
            reply.addProperty("otp", otp.code);
            return reply;
        }
        if (path.equals("/admin/state")) {
            return state;
        }
        if (path.equals("/admin/reset") && method.equals("POST")) {
            state = StubState.load(readSeed());
            return message("Reset to the seed");
        }
        // sign-in by code: no user yet
        if (path.equals(API + "/auth/email-otp") && method.equals("POST")) {
            return sendOtp(parseObject(body));
        }
        if (path.equals(API + "/auth/email-otp/verify") && method.equals("POST")) {
            return verifyOtp(parseObject(body));
        }
        Caller caller = authenticate(exchange);
        Matcher m;
        if (path.equals(API + "/student/exams") && method.equals("GET")) {
            return state.examPage(caller.email, param(query, "searchInput"), intParam(query, "page", 0),
                    intParam(query, "size", 1000));
        }
        if (path.equals(API + "/student/classes") && method.equals("GET")) {
            return state.enrollmentsOf(caller.email);
        }
        if ((m = CLASS_ACTION.matcher(path)).matches() && method.equals("POST")) {
            return state.changeStatus(caller.email, m.group(1), parseObject(body));
        }
        if (path.equals(API + "/student/session") && method.equals("GET")) {
            return state.session(caller);
        }
        if (path.equals(API + "/student/profile")) {
            if (method.equals("GET")) {
                return state.profile(caller);
            }
            if (method.equals("PUT")) {
                return state.saveProfile(caller, parseObject(body));
            }
        }
        if (path.equals(API + "/student/devices") && method.equals("POST")) {
            return state.registerDevice(caller, parseObject(body));
        }
        if (path.equals(API + "/student/account-delete") && method.equals("POST")) {
            return state.requestAccountDeletion(caller, parseObject(body));
        }
        if ((m = EXAM_PATH.matcher(path)).matches()) {
            long examId = Long.parseLong(m.group(1));
            if (m.group(2).equals("report") && method.equals("GET")) {
                String roll = param(query, "rollNumber");
                if (roll == null || !roll.matches("\\d+")) {
                    throw new HttpError(400, "rollNumber is required");
                }
                return state.report(caller.email, examId, Long.parseLong(roll));
            }
            if (m.group(2).equals("online-scan") && method.equals("POST")) {
                state.submitOnlineScan(caller.email, examId, parseObject(body));
                return message("Result submitted");
            }
        }
        if ((m = IMAGES_PATH.matcher(path)).matches()) {
            long examId = Long.parseLong(m.group(1));
            if (m.group(2) != null && method.equals("GET")) {
                return state.sheetImages(caller.email, examId, Long.parseLong(m.group(2)));
            }
            if (m.group(2) == null && method.equals("POST")) {
                return state.recordSheetImage(caller.email, examId, parseObject(body));
            }
        }
        throw new HttpError(404, "No such path: " + method + " " + path);
    }

    // ---- sign-in by code --------------------------------------------------------------------------------

    private Object sendOtp(JsonObject request) throws HttpError {
        String email = normalize(string(request, "emailId"));
        if (email == null || !EMAIL.matcher(email).matches()) {
            throw new HttpError(400, "A valid emailId is required");
        }
        StubState.Otp otp = new StubState.Otp();
        otp.code = String.format("%06d", random.nextInt(1_000_000));
        otp.expiresAt = Instant.now().toEpochMilli() + OTP_LIFETIME_MILLIS;
        state.otps.put(email, otp);
        System.out.println("[stub-server] one-time code for " + email + ": " + otp.code);
        return message("Code sent to " + email);
    }

    private Object verifyOtp(JsonObject request) throws HttpError {
        String email = normalize(string(request, "emailId"));
        String code = string(request, "otp");
        StubState.Otp otp = email == null ? null : state.otps.get(email);
        if (otp == null || otp.expiresAt < Instant.now().toEpochMilli()) {
            state.otps.remove(email);
            throw new HttpError(400, "No valid code for this address; ask for a new one");
        }
        if (code == null || !otp.code.equals(code.trim())) {
            if (++otp.failedTries >= OTP_MAX_TRIES) {
                state.otps.remove(email);
            }
            throw new HttpError(400, "Wrong code");
        }
        state.otps.remove(email);
        JsonObject reply = new JsonObject();
        reply.addProperty("token", StubTokens.issueCustomToken(email));
        return reply;
    }

    private Caller authenticate(HttpExchange exchange) throws HttpError {
        String uid = exchange.getRequestHeaders().getFirst("x-user-id");
        String email = exchange.getRequestHeaders().getFirst("x-user-email");
        String token = exchange.getRequestHeaders().getFirst("x-user-token");
        if (uid == null || email == null || token == null) {
            throw new HttpError(401, "x-user-id, x-user-email and x-user-token are required");
        }
        String[] holder = StubTokens.verifyIdToken(token);
        if (holder == null || !holder[0].equals(uid) || !holder[1].equalsIgnoreCase(email)) {
            throw new HttpError(401, "The token does not belong to this user");
        }
        return new Caller(uid, normalize(email));
    }

    // ---- small helpers --------------------------------------------------------------------------------

    static JsonObject message(String text) {
        JsonObject reply = new JsonObject();
        reply.addProperty("message", text);
        return reply;
    }

    static String normalize(String email) {
        return email == null ? null : email.trim().toLowerCase(java.util.Locale.ROOT);
    }

    static JsonObject parseObject(String body) throws HttpError {
        try {
            JsonElement element = JsonParser.parseString(body);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new HttpError(400, "A JSON object body is required");
    }

    static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    static boolean blank(JsonObject object, String name) {
        String value = string(object, name);
        return value == null || value.trim().isEmpty();
    }

    private static String param(String rawQuery, String name) throws IOException {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            }
        }
        return null;
    }

    private static int intParam(String rawQuery, String name, int fallback) throws IOException, HttpError {
        String value = param(rawQuery, name);
        if (value == null || value.isEmpty()) {
            return fallback;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, name + " must be a number");
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
