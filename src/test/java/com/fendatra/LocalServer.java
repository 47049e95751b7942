/*
 * Runs a loopback HTTP server for tests: the constructor binds a free port and starts it, reply
 * sets the canned answer, url builds addresses to it, and each request records its method, raw
 * query, body and one named header before the canned answer is sent. The fields are volatile
 * because requests are handled on the server's threads while the test thread reads them.
 */
package com.fendatra;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** An HTTP server on 127.0.0.1 for the library's tests: answers every request with the reply set last and keeps the request. */
public final class LocalServer {

    private final HttpServer server;
    private volatile int status = 200;
    private volatile String contentType = "application/json";
    private volatile byte[] body = new byte[0];

    public volatile String method;
    public volatile String query;
    public volatile String requestBody;
    public volatile String header;

    /** starts on a free port; the header named is kept from each request */
    public LocalServer(final String headerName) throws IOException {
        // Port 0 lets the system pick a free port; url reads back the one bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> answer(exchange, headerName));
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public void reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public void reply(int status, String body) {
        reply(status, "application/json", body.getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange, String headerName) throws IOException {
        method = exchange.getRequestMethod();
        query = exchange.getRequestURI().getRawQuery();
        header = headerName == null ? null : exchange.getRequestHeaders().getFirst(headerName);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // The body is read to the end before answering, so requestBody holds the whole upload.
        try (InputStream in = exchange.getRequestBody()) {
            in.transferTo(read);
        }
        requestBody = read.toString(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        // A length of -1 tells HttpServer that no body follows, so an empty reply sends none;
        // otherwise the exact length is declared before writing.
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
