package com.valrovio.vbroker.CORBA;

/**
 * Thrown by a skeleton to send the client on to another object.
 */
public class LocationForwardException extends Exception {

    public org.omg.CORBA.Object forward;

    public LocationForwardException (org.omg.CORBA.Object forward) {
        this.forward = forward;
    }

}
