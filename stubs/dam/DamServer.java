/*
 * Stand-in for the HCL DX Digital Asset Management server and the config-decrypt service that this
 * code calls over HTTPS. One HTTPS server (HTTP/1.1, one request per connection) on this machine's
 * loopback address, with the settings of stubs/dam-server.properties: DAM login with session
 * cookies, collections kept in memory, items stored as files in the data folder, and
 * /v1/config/decrypt answering the stored config values. stubs/hosts points the names the code
 * calls at it. Every collection and item request needs the session cookie of a login.
 */
package dam;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class DamServer implements Closeable {

    private static final String DAM = "/dx/api/dam/v1/";
    private static final String COLLECTIONS = DAM + "collections";
    private static final String SESSION_COOKIE = "DxSessionAuth";
    private static final Map<Integer, String> REASONS = Map.of(200, "OK", 400, "Bad Request", 401, "Unauthorized", 404, "Not Found");

    private final Properties settings;
    private final SSLServerSocket serverSocket;
    private final List<JSONObject> collections = new CopyOnWriteArrayList<>();
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();

    private record Reply(int status, String contentType, byte[] body, String setCookie) {

        Reply(int status, JSONObject json) {
            this(status, "application/json", json.toString().getBytes(UTF_8), null);
        }
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        try (Reader in = Files.newBufferedReader(Path.of(args.length > 0 ? args[0] : "stubs/dam-server.properties"))) {
            settings.load(in);
        }
        new DamServer(settings);
        System.out.println("DAM stand-in listening on port " + settings.getProperty("port") + ", data in " + settings.getProperty("data"));
    }

    /** Starts serving at once; the settings are read again on each request. */
    public DamServer(Properties settings) throws Exception {
        this.settings = settings;
        char[] password = settings.getProperty("keystore.password").toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(settings.getProperty("keystore")))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        serverSocket = (SSLServerSocket) tls.getServerSocketFactory()
                .createServerSocket(Integer.parseInt(settings.getProperty("port")), 50, InetAddress.getLoopbackAddress());
        new Thread(this::serve, "dam-stand-in").start();
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    /**
     * Connections are served one after another on this single thread, so a client that stalls
     * holds up all others; the real server handles clients concurrently.
     */
    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                handle(socket.getInputStream(), socket.getOutputStream());
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        String[] requestLine = readLine(in).split(" ");
        Map<String, String> headers = new HashMap<>();
        for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
        }
        // Only a Content-Length body is read: a chunked body, which HTTP/1.1 servers must accept,
        // is taken as empty here.
        byte[] body = in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        Reply reply;
        try {
            reply = route(requestLine[0], requestLine[1].split("\\?")[0], headers, body);
        } catch (RuntimeException e) {
            reply = new Reply(400, new JSONObject().put("message", String.valueOf(e.getMessage())));
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 " + reply.status() + " " + REASONS.get(reply.status()) + "\r\n");
        if (reply.setCookie() != null) {
            head.append("Set-Cookie: ").append(reply.setCookie()).append("\r\n");
        }
        head.append("Content-Type: ").append(reply.contentType()).append("\r\nContent-Length: ").append(reply.body().length)
                .append("\r\nConnection: close\r\n\r\n");
        out.write(head.toString().getBytes(ISO_8859_1));
        out.write(reply.body());
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n' && c != -1; c = in.read()) {
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private Reply route(String method, String path, Map<String, String> headers, byte[] body) throws IOException {
        boolean loggedIn = sessions.contains(sessionOf(headers.get("cookie")));
        boolean post = method.equals("POST");
        if (post && path.equals("/dx/api/core/v1/auth/login")) {
            return login(new JSONObject(new String(body, UTF_8)));
        }
        if (post && path.equals("/v1/config/decrypt")) {
            return decrypt(new JSONObject(new String(body, UTF_8)));
        }
        if (!path.startsWith(COLLECTIONS)) {
            return new Reply(404, new JSONObject().put("message", "No such path"));
        }
        String[] parts = path.substring(COLLECTIONS.length()).split("/");
        if (!loggedIn) {
            return new Reply(401, new JSONObject().put("message", "Login required"));
        }
        if (parts.length <= 2 && !post) {
            JSONObject collection = parts.length == 2 ? findCollection(parts[1]) : new JSONObject().put("contents", collections);
            return collection == null ? new Reply(404, new JSONObject().put("message", "Collection not found")) : new Reply(200, collection);
        }
        if (post && parts.length == 1) {
            JSONObject collection = new JSONObject(new String(body, UTF_8));
            if (!collection.has("id")) {
                collection.put("id", UUID.randomUUID().toString());
            }
            collections.add(collection);
            return new Reply(200, collection);
        }
        if (post && parts.length == 3 && parts[2].equals("items")) {
            return upload(parts[1], headers.getOrDefault("content-type", ""), body);
        }
        Path item = Path.of(settings.getProperty("data")).resolve(path.substring(DAM.length()));
        if (method.equals("GET") && parts.length > 3 && Files.isRegularFile(item)) {
            return new Reply(200, "application/octet-stream", Files.readAllBytes(item), null);
        }
        return new Reply(404, new JSONObject().put("message", "Item not found"));
    }

    private Reply login(JSONObject credentials) {
        String password = settings.getProperty("user." + credentials.optString("username"));
        if (password == null || !password.equals(credentials.optString("password"))) {
            return new Reply(401, new JSONObject().put("message", "Invalid username or password"));
        }
        // Sessions here never expire and nothing removes them, unlike the real server's sessions,
        // which time out.
        String session = UUID.randomUUID().toString();
        sessions.add(session);
        byte[] body = new JSONObject().put("message", "Login successful").toString().getBytes(UTF_8);
        return new Reply(200, "application/json", body, SESSION_COOKIE + "=" + session + "; Path=/; Secure; HttpOnly");
    }

    private static String sessionOf(String cookieHeader) {
        for (String cookie : String.valueOf(cookieHeader).split(";")) {
            if (cookie.trim().startsWith(SESSION_COOKIE + "=")) {
                return cookie.trim().substring(SESSION_COOKIE.length() + 1);
            }
        }
        return "";
    }

    private Reply decrypt(JSONObject request) {
        if (!settings.getProperty("app_key").equals(request.optString("app_key"))
                || !settings.getProperty("app_secret").equals(request.optString("app_secret"))) {
            return new Reply(401, new JSONObject().put("message", "Invalid app key or secret"));
        }
        String config = settings.getProperty("config." + request.optString("config_key"));
        return config == null ? new Reply(404, new JSONObject().put("message", "No such config_key")) : new Reply(200, new JSONObject(config));
    }

    private JSONObject findCollection(String idOrUniqueName) {
        for (JSONObject collection : collections) {
            if (idOrUniqueName.equals(collection.optString("id")) || idOrUniqueName.equals(collection.optString("uniqueName"))) {
                return collection;
            }
        }
        return null;
    }

    /** Stores the bytes of the multipart body's "file" part as a new item of the collection. */
    private Reply upload(String collectionId, String contentType, byte[] body) throws IOException {
        String boundary = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String text = new String(body, ISO_8859_1);
        int start = text.indexOf("\r\n\r\n", text.indexOf("name=\"file\"")) + 4;
        byte[] file = text.substring(start, text.indexOf(boundary, start)).getBytes(ISO_8859_1);
        if (file.length == 0) {
            return new Reply(400, new JSONObject().put("message", "The file is empty"));
        }
        String itemId = UUID.randomUUID().toString();
        String self = "/collections/" + collectionId + "/items/" + itemId;
        Path stored = Path.of(settings.getProperty("data")).resolve(self.substring(1));
        Files.createDirectories(stored.getParent());
        Files.write(stored, file);
        return new Reply(200, new JSONObject().put("id", itemId).put("mediaInfo", new JSONObject().put("self", self)));
    }
}
