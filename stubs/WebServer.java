/*
 * A stand-in for a web server, for the web naming tests and the example: it keeps each PUT body
 * by path (201 Created) and answers a GET with it (404 Not Found when nothing is stored).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Hashtable;

public class WebServer implements HttpHandler {

    private Hashtable _bodies = new Hashtable();

    /**
     * Listens on the port (0, any free port) of localhost.
     */
    public static HttpServer start (int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/", new WebServer());
        server.start();
        return server;
    }

    public void handle (HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = (byte[])_bodies.get(path);
        if (exchange.getRequestMethod().equals("PUT")) {
            _bodies.put(path, exchange.getRequestBody().readAllBytes());
            exchange.sendResponseHeaders(201, -1);
        } else if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    public static void main (String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Web server stand-in listening on localhost:" + args[0]);
    }

}
