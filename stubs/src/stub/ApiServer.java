/*
 * Stand-in of the app's drug API server (api.drugs-service.example), for tests and the start
 * command. It builds the offline SQLite database from an SQL file and serves it over HTTPS on
 * 127.0.0.1:443:
 *   GET /api28/drugs/offline_db_data          -> {"data": {"last_update": L, "token": T}}
 *   GET /api28/drugs/get_offline_db?token=T   -> the database file, for tokens issued above only
 * L is the SQL file's modification time in seconds; the database is rebuilt whenever that changes.
 * The key store comes from the system properties stub.keystore (PKCS12) and stub.keystore.password.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.HexFormat;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    private static final String DATA_PATH = "/api28/drugs/offline_db_data";
    private static final String DB_PATH = "/api28/drugs/get_offline_db";

    private final Path sqlFile;
    private final Path workDir;
    private final Path dbFile;
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    private final SecureRandom random = new SecureRandom();
    private long builtFrom = -1;
    private HttpsServer server;

    public ApiServer(Path sqlFile, Path workDir) {
        this.sqlFile = sqlFile;
        this.workDir = workDir;
        this.dbFile = workDir.resolve("drugs.db");
    }

    public void start() throws Exception {
        currentDatabase();

        String password = System.getProperty("stub.keystore.password", "changeit");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(Path.of(System.getProperty("stub.keystore")))) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (!"GET".equals(exchange.getRequestMethod())) {
                sendError(exchange, 405);
            } else if (DATA_PATH.equals(path)) {
                sendData(exchange);
            } else if (DB_PATH.equals(path)) {
                sendDatabase(exchange);
            } else {
                sendError(exchange, 404);
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendError(exchange, 500);
        } finally {
            exchange.close();
        }
    }

    private void sendData(HttpExchange exchange) throws Exception {
        long lastUpdate;
        synchronized (this) {
            currentDatabase();
            lastUpdate = builtFrom / 1000;
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        String token = HexFormat.of().formatHex(bytes);
        tokens.add(token);

        byte[] body = ("{\"data\": {\"last_update\": " + lastUpdate + ", \"token\": \"" + token + "\"}}")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private void sendDatabase(HttpExchange exchange) throws Exception {
        String token = queryParameter(exchange.getRequestURI().getRawQuery(), "token");
        if (token == null || !tokens.contains(token)) {
            sendError(exchange, 403);
            return;
        }
        Path db;
        synchronized (this) {
            db = currentDatabase();
        }
        // The stream stays on the file it opened even if a rebuild replaces it meanwhile.
        try (InputStream in = Files.newInputStream(db)) {
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, Files.size(db));
            try (OutputStream out = exchange.getResponseBody()) {
                in.transferTo(out);
            }
        }
    }

    /**
     * Returns the database file, first rebuilding it from the SQL file when that has changed
     * since the last build. Callers hold the lock.
     */
    private Path currentDatabase() throws Exception {
        long modified = Files.getLastModifiedTime(sqlFile).toMillis();
        if (modified != builtFrom || !Files.exists(dbFile)) {
            Files.createDirectories(workDir);
            Path tmp = workDir.resolve("drugs.db.tmp");
            Files.deleteIfExists(tmp);
            String sql = Files.readString(sqlFile, StandardCharsets.UTF_8);
            // Registers the driver for this class loader too (a test JVM may hold several).
            Class.forName("org.sqlite.JDBC");
            try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + tmp);
                 Statement statement = connection.createStatement()) {
                connection.setAutoCommit(false);
                // sqlite-jdbc runs every statement of the text, not just the first.
                statement.executeUpdate(sql);
                connection.commit();
            }
            Files.move(tmp, dbFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            builtFrom = modified;
        }
        return dbFile;
    }

    private static String queryParameter(String rawQuery, String name) {
        if (rawQuery == null)
            return null;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            if (URLDecoder.decode(key, StandardCharsets.UTF_8).equals(name))
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
        }
        return null;
    }

    private static void sendError(HttpExchange exchange, int status) throws IOException {
        exchange.sendResponseHeaders(status, -1);
    }
}
