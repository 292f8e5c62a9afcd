package com.valrovio.vbroker.CORBA;

/**
 * A ProtocolHandler handles requests that arrive on an IiopStream.
 */
public interface ProtocolHandler {

    /**
     * Initializes the protocol handler with the ORB.
     */
    public abstract void init (ORB _orb);


    /**
     * Handles a request that arrived on the given stream.
     */
    public abstract void handle (byte[] head, IiopStream stream);

    public abstract boolean used ();

}
