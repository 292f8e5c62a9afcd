package com.valrovio.vbroker.CORBA;

/**
 * A ServiceResolver resolves service references.
 */
public interface ServiceResolver {
    /**
     * Called with the ORB to obtain the service's object reference.
     */
    public org.omg.CORBA.Object resolve (org.omg.CORBA.ORB _orb);
}
