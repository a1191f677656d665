/*
 * Stand-in for the app's backend (REST API and OAuth token endpoint), which can't be had here. A small
 * working server on the loopback interface: JDK HttpServer + Gson, state in memory seeded from
 * stubs/server/data.json (path relative to the project root).
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Starts and stops the stand-in backend. Tests: {@code BackendServer server = BackendServer.start(0);}
 * then point the app at {@link #getBaseUrl()} (system property "streannott.baseUrl") and call
 * {@link #stop()} at the end. Command line: {@code java stubserver.BackendServer [port]} (default 8095).
 */
public final class BackendServer {

    private static final String DATA_FILE = "stubs/server/data.json";

    private final HttpServer mServer;
    private final Backend mBackend;
    private final ExecutorService mExecutor;
    private final String mBaseUrl;

    private BackendServer(HttpServer server, Backend backend, ExecutorService executor, String baseUrl) {
        mServer = server;
        mBackend = backend;
        mExecutor = executor;
        mBaseUrl = baseUrl;
    }

    /** Starts a server with fresh state on 127.0.0.1:port; port 0 takes a free port. */
    public static BackendServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Backend backend = new Backend(baseUrl, Paths.get(DATA_FILE));
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-backend");
            thread.setDaemon(true);
            return thread;
        });
        server.createContext("/", backend::handle);
        server.setExecutor(executor);
        server.start();
        return new BackendServer(server, backend, executor, baseUrl);
    }

    /** "http://127.0.0.1:&lt;port&gt;/". */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /** The value of a header in the last request received, or null. */
    public String lastRequestHeader(String name) {
        return mBackend.lastRequestHeaders == null ? null : mBackend.lastRequestHeaders.getFirst(name);
    }

    /** How many impressions the server counted for the inside ad. */
    public int impressions(String insideAdId) {
        return mBackend.impressions(insideAdId);
    }

    /** The streams that the heartbeats of an account's devices recorded (device -> content, type, seconds), as JSON. */
    public String streams(String username) {
        return mBackend.streams(username);
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8095);
        System.out.println("Stand-in backend listening on " + server.getBaseUrl());
    }
}
