/*
 * Stand-in for the app's two servers, which can't be had here, on loopback and served from the
 * files of stubs/data:
 * - the configuration DNS server: answers TXT queries over TCP from dns.txt (port: stub.dns.port);
 * - the REST API server (port: stub.rest.port): RestService under /api, where login_check checks
 *   the user's SHA-512 hash from users.json and hands out a token, and every other call needs
 *   "Bearer <token>" or answers 401; the ticket PDFs under /ebillets; the store's page of the app
 *   (versions from store.properties) under /store/apps/details.
 * Tests start it in-process; Launcher starts it beside the app.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.landaza.generic.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.xbill.DNS.DClass;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.TXTRecord;
import org.xbill.DNS.Type;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServers {

    private static final Path DATA = Paths.get(System.getProperty("stub.data", "stubs/data"));
    private static final Pattern ORDERS = Pattern.compile("/api/commandes/elements/(\\d+)/page/(\\d+)/timestamp/(\\d+)\\.json");
    private static final Pattern USER = Pattern.compile("/api/infopersonnelles/(\\d+)\\.json");

    public static final int DNS_PORT = Integer.getInteger("stub.dns.port", 5354);
    public static final int REST_PORT = Integer.getInteger("stub.rest.port", 8089);
    public static final String REST = "http://127.0.0.1:" + REST_PORT;

    /** Token handed out by login_check, to the user name it was given to. */
    public static final Map<String, String> TOKENS = new ConcurrentHashMap<>();
    /** Latest version in the store, by package; read from store.properties at start. */
    public static final Map<String, String> STORE_VERSIONS = new ConcurrentHashMap<>();
    /** Paths that answer 503, as a server in trouble does; empty at start. */
    public static final Set<String> FAILING = ConcurrentHashMap.newKeySet();
    /** Content edited on the server: the text that replaces a data file's, by its name; empty at start. */
    public static final Map<String, String> EDITED = new ConcurrentHashMap<>();
    /** Paths whose answer stops halfway, as a dropped connection does; empty at start. */
    public static final Set<String> CUT = ConcurrentHashMap.newKeySet();

    private static ServerSocket sDns;
    private static HttpServer sRest;

    /**
     * Starts whichever of the two servers is not running.
     */
    public static synchronized void start() throws IOException {
        if (sDns == null) {
            // Only a TCP socket is opened, although a standard DNS server also answers over UDP. A
            // client that queries this server over UDP gets no answer, so its resolver must use
            // TCP, as Lookup.prepare sets it to.
            sDns = new ServerSocket(DNS_PORT, 50, InetAddress.getLoopbackAddress());
            Thread dns = new Thread(new Runnable() {
                @Override
                public void run() {
                    serveDns();
                }
            }, "stub-dns");
            dns.setDaemon(true);
            dns.start();
        }
        if (sRest == null) {
            Properties store = new Properties();
            try (InputStream in = new FileInputStream(DATA.resolve("store.properties").toFile())) {
                store.load(in);
            }
            for (String name : store.stringPropertyNames()) {
                STORE_VERSIONS.put(name, store.getProperty(name));
            }
            sRest = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), REST_PORT), 50);
            sRest.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    // When serveRest throws, the server drops the connection unclosed.
                    serveRest(exchange);
                    exchange.close();
                }
            });
            sRest.start();
        }
    }

    /**
     * The REST server goes down until the next start(), as an unreachable server would.
     */
    public static synchronized void stopRest() {
        if (sRest != null) {
            sRest.stop(0);
            sRest = null;
        }
    }

    /*
     * DNS: one query after another on each TCP connection, each framed by its two-byte length.
     */
    private static void serveDns() {
        while (true) {
            try (Socket socket = sDns.accept()) {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                DataOutputStream out = new DataOutputStream(socket.getOutputStream());
                while (true) {
                    byte[] query = new byte[in.readUnsignedShort()];
                    in.readFully(query);
                    byte[] answer = answer(new Message(query)).toWire();
                    out.writeShort(answer.length);
                    out.write(answer);
                    out.flush();
                }
            } catch (IOException e) {
                // The client closed the connection, or the query was unreadable.
            }
        }
    }

    private static Message answer(Message query) throws IOException {
        Record question = query.getQuestion();
        Message answer = new Message(query.getHeader().getID());
        answer.getHeader().setFlag(Flags.QR);
        answer.getHeader().setFlag(Flags.AA);
        answer.addRecord(question, Section.QUESTION);
        boolean known = false;
        for (String line : Files.readAllLines(DATA.resolve("dns.txt"), StandardCharsets.UTF_8)) {
            String[] record = line.split(" ", 2);
            if (line.startsWith("#") || record.length < 2 || !question.getName().toString(true).equalsIgnoreCase(record[0])) {
                continue;
            }
            known = true;
            if (question.getType() == Type.TXT) {
                answer.addRecord(new TXTRecord(question.getName(), DClass.IN, 60, record[1].replace("{rest}", REST)), Section.ANSWER);
            }
        }
        answer.getHeader().setRcode(known ? Rcode.NOERROR : Rcode.NXDOMAIN);
        return answer;
    }

    /*
     * REST
     */
    private static void serveRest(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (FAILING.contains(path)) {
            sendText(exchange, 503, "application/json", "{\"code\":503,\"message\":\"Service unavailable\"}");
            return;
        }
        if (path.startsWith("/ebillets/")) {
            String[] segments = path.split("/");
            Path file = DATA.resolve("ebillets").resolve(segments[Math.max(segments.length - 4, 0)]).normalize();
            if (file.startsWith(DATA.resolve("ebillets")) && Files.isRegularFile(file)) {
                send(exchange, 200, "application/pdf", Files.readAllBytes(file));
            } else {
                send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (path.equals("/store/apps/details")) {
            String query = exchange.getRequestURI().getQuery();
            String version = STORE_VERSIONS.get(query == null ? "" : query.replaceFirst("^id=", ""));
            if (version == null) {
                send(exchange, 404, "text/html", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            } else {
                sendText(exchange, 200, "text/html", "<html><body><div itemprop=\"softwareVersion\"> " + version + " </div></body></html>");
            }
            return;
        }
        if (path.equals("/api/login_check") && exchange.getRequestMethod().equals("POST")) {
            JsonObject body = new JsonParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject account = account(string(body, "username"));
            String password = string(body, "password");
            // A CAS build sends the password as typed, the others its SHA-512 hash.
            if (account != null && password != null
                    && (password.equals(string(account, "password_sha512")) || CryptoUtils.toSHA512(password).equals(string(account, "password_sha512")))) {
                String token = UUID.randomUUID().toString();
                TOKENS.put(token, string(account, "username"));
                JsonObject answer = new JsonObject();
                answer.addProperty("token", token);
                sendText(exchange, 200, "application/json", answer.toString());
            } else {
                sendText(exchange, 401, "application/json", "{\"code\":401,\"message\":\"Bad credentials\"}");
            }
            return;
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String username = authorization == null ? null : TOKENS.get(authorization.replaceFirst("^Bearer ", ""));
        if (username == null) {
            sendText(exchange, 401, "application/json", "{\"code\":401,\"message\":\"Invalid JWT Token\"}");
            return;
        }
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        Matcher orders = ORDERS.matcher(path);
        Matcher user = USER.matcher(path);
        if (orders.matches()) {
            int size = Integer.parseInt(orders.group(1));
            int page = Integer.parseInt(orders.group(2));
            JsonArray changed = changedSince(read("orders.json").getAsJsonArray(), Long.parseLong(orders.group(3)));
            JsonArray pageOrders = new JsonArray();
            for (int i = (page - 1) * size; i >= 0 && i < Math.min(page * size, changed.size()); i++) {
                pageOrders.add(changed.get(i));
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("synchroMeyclub", false);
            answer.add("commandes", pageOrders);
            exchange.getResponseHeaders().set("X-server-timestamp", timestamp);
            sendText(exchange, 200, "application/json", answer.toString());
        } else if (user.matches()) {
            JsonArray users = new JsonArray();
            users.add(account(username).get("user"));
            exchange.getResponseHeaders().set("X-server-timestamp", timestamp);
            sendText(exchange, 200, "application/json", changedSince(users, Long.parseLong(user.group(1))).toString());
        } else if (path.matches("/api/(accueil|infoflash|menu)\\.json")) {
            sendText(exchange, 200, "application/json", read(path.substring(1)).toString());
        } else {
            sendText(exchange, 404, "application/json", "{\"code\":404,\"message\":\"Not found\"}");
        }
    }

    private static JsonObject account(String username) throws IOException {
        for (JsonElement account : read("users.json").getAsJsonArray()) {
            if (account.getAsJsonObject().get("username").getAsString().equals(username)) {
                return account.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray changedSince(JsonArray elements, long timestamp) {
        JsonArray changed = new JsonArray();
        for (JsonElement element : elements) {
            if (element.getAsJsonObject().get("updated").getAsLong() > timestamp) {
                changed.add(element);
            }
        }
        return changed;
    }

    private static JsonElement read(String name) throws IOException {
        String json = EDITED.containsKey(name) ? EDITED.get(name) : new String(Files.readAllBytes(DATA.resolve(name)), StandardCharsets.UTF_8);
        return new JsonParser().parse(json.replace("{rest}", REST));
    }

    private static String string(JsonObject object, String name) {
        JsonElement value = object.get(name);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static void sendText(HttpExchange exchange, int code, String type, String text) throws IOException {
        send(exchange, code, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        if (CUT.contains(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(code, 0);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("Connection dropped");
        }
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
    }
}
