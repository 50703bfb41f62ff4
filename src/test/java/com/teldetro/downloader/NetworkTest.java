/*
 * Runs ShitRequest through NetworkWorker against a local HttpServer that echoes each request's
 * method, URI, body, Accept header and Auth-Token header. call waits by idling the main looper
 * until a callback stores a result, with a failure stored as "failed". The expected strings show
 * that GET puts parameters in the query, while POST and DELETE send them as a form body. Every
 * request carries Accept application/json and the token as Auth-Token, and a redirect to a path
 * with a space is followed as %20.
 */
package com.teldetro.downloader;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import com.teldetro.downloader.io.NetworkWorker;
import com.teldetro.downloader.io.ShitRequest;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NetworkTest extends AppTest {

    private static String call(String url, int method) throws Exception {
        ShitRequest request = new ShitRequest(url, method);
        request.putParam("q", "a b");
        request.setAuthentication("tok");
        // A one-slot array lets the anonymous callback write a result that the enclosing method
        // reads.
        String[] result = new String[1];
        new NetworkWorker(RuntimeEnvironment.getApplication(), request,
                new NetworkWorker.NetworkCallback<String>() {
                    public void onStart(ShitRequest request) {
                    }

                    public void onSuccess(ShitRequest request, String response) {
                        result[0] = response;
                    }

                    public void onFailed(ShitRequest request, Exception e) {
                        result[0] = "failed";
                    }
                }).work();
        // Stays null until a callback runs; idleUntil fails the test when its wait runs out.
        idleUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void requestsCarryTheirMethodParametersHeadersAndFollowSpacedRedirects()
            throws Exception {
        // Port 0 picks a free port, which is read back to build base.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        String base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/moved")) {
                // The Location holds a raw space, which the last assertion expects to arrive as
                // %20.
                exchange.getResponseHeaders().set("Location", base + "/new place");
                exchange.sendResponseHeaders(302, -1);
            } else {
                byte[] echo = (exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)
                        + " " + exchange.getRequestHeaders().getFirst("Accept") + " "
                        + exchange.getRequestHeaders().getFirst("Auth-Token")).getBytes();
                exchange.sendResponseHeaders(200, echo.length);
                exchange.getResponseBody().write(echo);
            }
            exchange.close();
        });
        server.start();
        try {
            // The two spaces come from the empty body slot, since GET carries its parameters in
            // the query instead.
            assertEquals("GET /echo?q=a+b  application/json tok", call(base + "/echo", ShitRequest.GET));
            assertEquals("POST /echo q=a+b application/json tok", call(base + "/echo", ShitRequest.POST));
            assertEquals("DELETE /echo q=a+b application/json tok",
                    call(base + "/echo", ShitRequest.DELETE));
            assertEquals("GET /new%20place  application/json tok",
                    call(base + "/moved", ShitRequest.GET));
        } finally {
            server.stop(0);
        }
    }
}
