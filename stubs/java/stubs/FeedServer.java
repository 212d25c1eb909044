package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the servers the app reads, which can't be reached here: news.google.com,
 * feeds.feedburner.com, www.googleapis.com and i.ytimg.com. An HTTP server on 127.0.0.1 answers
 * each request only with the document the run stored for it, the file {@code <host><path>} or
 * {@code <host><path>?<query>} under the folder named by the system property "feeds", and with 404
 * when there is none. While that setting is present, the app's http and https requests for those
 * hosts go to this server; every other address is left to the JDK's own handlers.
 */
public final class FeedServer {
    public static final List<String> HOSTS = Arrays.asList("news.google.com", "feeds.feedburner.com", "www.googleapis.com", "i.ytimg.com");

    private FeedServer() {
    }

    /** Starts the server and the routing once per JVM; the port is kept as the property "feeds.port". */
    public static synchronized void start() throws IOException {
        if (System.getProperty("feeds.port") != null) {
            return;
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", FeedServer::answer);
        server.start();
        final URL http = new URL("http://localhost/");
        final URL https = new URL("https://localhost/");
        URL.setURLStreamHandlerFactory(protocol -> protocol.equals("http") ? new Route(http)
                : protocol.equals("https") ? new Route(https) : null);
        System.setProperty("feeds.port", String.valueOf(server.getAddress().getPort()));
    }

    /** The file that answers a URL under the given folder. */
    public static File document(File folder, String url) {
        URI uri = URI.create(url);
        return new File(folder, uri.getHost() + uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
    }

    private static void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        File file = new File(System.getProperty("feeds"), uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery()));
        byte[] body = file.isFile() ? Files.readAllBytes(file.toPath()) : new byte[0];
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        exchange.sendResponseHeaders(file.isFile() ? 200 : 404, body.length == 0 ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    /** Sends the four hosts to the server while "feeds" is set, anything else to the JDK handler of the context URL. */
    private static final class Route extends URLStreamHandler {
        private final URL jdk;

        Route(URL jdk) {
            this.jdk = jdk;
        }

        @Override
        protected URLConnection openConnection(URL url) throws IOException {
            if (System.getProperty("feeds") != null && HOSTS.contains(url.getHost())) {
                int port = Integer.parseInt(System.getProperty("feeds.port"));
                return new URL("http", "127.0.0.1", port, "/" + url.getHost() + url.getFile()).openConnection();
            }
            return new URL(jdk, url.toString()).openConnection();
        }
    }
}
