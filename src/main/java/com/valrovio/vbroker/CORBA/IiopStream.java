package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.IIOP.ProfileBody;

import java.io.DataInputStream;
import java.io.IOException;

import org.omg.CORBA.COMM_FAILURE;

/**
 * A connection that carries GIOP 1.0 messages, each a 12-byte header and a body.
 */
public class IiopStream implements Runnable {

    static final int REQUEST = 0;
    static final int REPLY = 1;
    static final int NO_EXCEPTION = 0;
    static final int USER_EXCEPTION = 1;
    static final int SYSTEM_EXCEPTION = 2;
    static final int LOCATION_FORWARD = 3;

    private ORB _orb;
    private BaseSocket _socket;
    private DataInputStream _in;

    IiopStream (ORB orb, BaseSocket socket) {
        _orb = orb;
        _socket = socket;
        _in = new DataInputStream(socket.getInputStream());
    }

    public static IiopStream connect (ORB orb, ProfileBody profile) {
        TcpSocket socket = new TcpSocket();
        socket.doConnect(profile.host, profile.port);
        return new IiopStream(orb, socket);
    }

    /**
     * Serves the requests that arrive on this stream, in turn, until it closes.
     */
    public void run () {
        ProtocolHandler handler = new ProtocolHandlerImpl();
        handler.init(_orb);
        try {
            while (true) {
                handler.handle(readHead(), this);
            }
        } catch (COMM_FAILURE ex) {
        } finally {
            _socket.close();
        }
    }

    /**
     * A message with its header written but for the size, which send fills in.
     */
    static GiopOutputStream message (ORB orb, int type) {
        GiopOutputStream out = orb.newGiopOutputStream();
        out.write_octet_array(new byte[] { 'G', 'I', 'O', 'P', 1, 0, 0, (byte)type }, 0, 8);
        out.write_ulong(0);
        return out;
    }

    void send (GiopOutputStream message) {
        message.patch(8, message.size() - 12);
        try {
            _socket.getOutputStream().write(message.toByteArray());
        } catch (IOException ex) {
            throw new COMM_FAILURE(ex.toString());
        }
    }

    byte[] readHead () {
        byte[] head = new byte[12];
        read(head, 0, 12);
        return head;
    }

    /**
     * Reads the body that the header announces, aligned from the start of the message.
     */
    GiopInputStream readBody (byte[] head) {
        byte[] message = new byte[12 + new GiopInputStream(_orb, head, 8).read_ulong()];
        System.arraycopy(head, 0, message, 0, 12);
        read(message, 12, message.length - 12);
        return new GiopInputStream(_orb, message, 12);
    }

    private void read (byte[] buf, int offset, int length) {
        try {
            _in.readFully(buf, offset, length);
        } catch (IOException ex) {
            throw new COMM_FAILURE(ex.toString());
        }
    }

}
