/*
 * Abstract two-way byte connection, opened either by connecting out to a host and port or by
 * accepting from a server socket. After that, its input and output streams carry the messages.
 */
package com.valrovio.vbroker.CORBA;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;

/**
 * A bidirectional communication endpoint.
 */
public abstract class BaseSocket {

    public abstract void doConnect (String host, int port);

    public abstract void doAccept (ServerSocket servsock);

    public abstract OutputStream getOutputStream ();

    public abstract InputStream getInputStream ();

    public abstract void close ();

    public abstract String getHostName ();

    public abstract int getPortNumber ();

}
