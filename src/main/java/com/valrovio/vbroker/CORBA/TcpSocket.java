/*
 * BaseSocket over a plain java.net.Socket. doConnect opens an outgoing connection, or doAccept
 * blocks on a ServerSocket for an incoming one. One of them must run first, because the stream,
 * close and address methods use the socket it stores. Errors from connecting, accepting, stream
 * access and closing are rethrown as a CORBA COMM_FAILURE carrying the original exception's text.
 */
package com.valrovio.vbroker.CORBA;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.omg.CORBA.COMM_FAILURE;

/**
 * implementation of a bidirectional communication endpoint
 */
public class TcpSocket extends BaseSocket {

    /** Connects this socket to the given host and port.
     */
    public void doConnect(String host, int port) {
	try {
	    _socket = new Socket(host, port);
	} catch (Exception ex) {
	    throw new COMM_FAILURE(ex.toString());
	}
    }

    public void doAccept(ServerSocket servsock) {
	try {
	    _socket = servsock.accept();
	} catch (Exception ex) {
	    throw new COMM_FAILURE(ex.toString());
	}
    }
  
    public OutputStream getOutputStream() {
        try {
            return (_socket.getOutputStream());
        } catch (Exception ex) {
            throw new COMM_FAILURE(ex.toString());
        }
    }

    public InputStream getInputStream() {
        try {
            return (_socket.getInputStream());
        } catch (Exception ex) {
            throw new COMM_FAILURE(ex.toString());
        }
    }

    public void close() {
        try {
            _socket.close();
        } catch (Exception ex) {
            throw new COMM_FAILURE(ex.toString());
        }
    }

    /**
     * Names the remote peer, which can involve a reverse name lookup. A call before connect or
     * accept throws NullPointerException.
     */
    public String getHostName() {
        return _socket.getInetAddress().getHostName();
    }

    /**
     * This is the remote port, not the local one.
     */
    public int getPortNumber() {
        return _socket.getPort();
    }

    public String toString () {
        return "TcpSocket[socket=" + _socket + "]";
    }

    private Socket _socket;

}
