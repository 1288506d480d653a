/*
 * Starts a JDK HttpServer in the constructor and serves every request from a single handler. The
 * handler runs on the server's own threads while tests read the recorded user agents, and close()
 * must be called to free the port.
 */
package com.selrelin.videodownloaderforfacebook;

import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

/**
 * An HTTP server on 127.0.0.1 for the tests: /file gives the bytes it was made with, any other
 * path 404. It keeps the User-Agent of each request.
 */
public final class Served implements AutoCloseable {
    /**
     * A copy-on-write list because the handler adds entries on server threads while the test
     * thread reads them. A request without a User-Agent header adds null.
     */
    public final List<String> userAgents = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public Served(final byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back. A backlog of 0 takes
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            userAgents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            boolean found = exchange.getRequestURI().getPath().equals("/file");
            // A length of -1 tells HttpServer the 404 has no body. Closing the stream still
            // finishes the exchange.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (found) {
                    out.write(body);
                }
            }
        });
        server.start();
    }

    /** A served URL: /file gives the body, anything else 404. */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** A small PNG image, for the referral logos. */
    public static byte[] png() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A 4×4 black RGB image, enough for a bitmap decoder to accept.
        ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    @Override
    public void close() {
        // Stops without waiting for exchanges still in progress.
        server.stop(0);
    }
}
