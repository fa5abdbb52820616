package in.evrono.app;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.rules.ExternalResource;

/** For each test, serves the story feed on 127.0.0.1 and points the worker at it through dnn.feed.url. */
class FeedServer extends ExternalResource {
    private HttpServer server;
    volatile int status = 200;
    volatile String body = "{\"stories\":[]}";

    @Override
    protected void before() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/stories.json", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.setProperty("dnn.feed.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/api/stories.json");
    }

    @Override
    protected void after() {
        System.clearProperty("dnn.feed.url");
        server.stop(0);
    }
}
