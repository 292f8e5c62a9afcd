package com.valrovio.vbroker.WebNaming;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import com.valrovio.vbroker.CORBA.Adder;
import com.valrovio.vbroker.CORBA.ORB;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;

import org.junit.After;
import org.junit.Test;

import stubs.WebServer;

public class WebNamingTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own server on a free port,
     * and stop shuts it down afterwards.
     */
    private HttpServer web = WebServer.start(0);
    private String site = "http://localhost:" + web.getAddress().getPort();
    private ORB server = Adder.orb();
    private ResolverImpl resolver = new ResolverImpl();

    public WebNamingTest () throws IOException {
        resolver.init(server, null);
    }

    @After
    public void stop () {
        web.stop(0);
    }

    @Test
    public void registerAndLocate () throws Exception {
        Adder adder = new Adder();
        server.BOA_init().obj_is_ready(adder);
        resolver.register(site + "/adder.ior", adder);
        try {
            resolver.register(site + "/adder.ior", adder);
            fail();
        } catch (AlreadyExists ex) {
        }
        resolver.force_register(site + "/adder.ior", adder);
        // A second resolver on its own ORB has to take the reference from the stored body rather
        // than from the first resolver.
        ResolverImpl other = new ResolverImpl();
        other.init(Adder.orb(), null);
        assertEquals(5, Adder.add(other.locate(site + "/adder.ior"), 2, 3));
    }

    @Test
    public void errorPaths () throws Exception {
        String[] invalid = { "ftp://localhost/a.ior", "http:///a.ior", "http://localhost/" };
        for (int i = 0; i < invalid.length; i++) {
            try {
                resolver.locate(invalid[i]);
                fail(invalid[i]);
            } catch (InvalidURL ex) {
            }
            try {
                resolver.force_register(invalid[i], null);
                fail(invalid[i]);
            } catch (InvalidURL ex) {
            }
        }
        try {
            resolver.locate(site + "/nothing.ior");
            fail();
        } catch (ReqFailure ex) {
        }
        HttpURLConnection put = (HttpURLConnection)new URL(site + "/text").openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        put.getOutputStream().write("not a reference".getBytes());
        assertEquals(201, put.getResponseCode());
        try {
            resolver.locate(site + "/text");
            fail();
        } catch (ReqFailure ex) {
        }

        final ServerSocket refusing = new ServerSocket(0);
        // One-element array lets the thread pass back the request line it read, which is checked
        // after force_register fails.
        final String[] requestLine = new String[1];
        new Thread() {
            public void run () {
                try (Socket socket = refusing.accept()) {
                    requestLine[0] = new DataInputStream(socket.getInputStream()).readLine();
                    socket.getOutputStream().write("HTTP/1.0 403 Forbidden\r\n\r\n".getBytes());
                    // Keeps reading until the client closes, so the socket is not closed while the
                    // PUT body is still being sent.
                    socket.getInputStream().transferTo(OutputStream.nullOutputStream());
                } catch (IOException ex) {
                }
            }
        }.start();
        try {
            resolver.force_register("http://localhost:" + refusing.getLocalPort() + "/a.ior", null);
            fail();
        } catch (ReqFailure ex) {
        }
        assertEquals("PUT /a.ior HTTP/1.0", requestLine[0]);
        // With the listener closed, the same port refuses connections, which should give
        // CommFailure instead of ReqFailure.
        refusing.close();
        try {
            resolver.force_register("http://localhost:" + refusing.getLocalPort() + "/a.ior", null);
            fail();
        } catch (CommFailure ex) {
        }
    }

}
