package com.valrovio.vbroker.CORBA;

/**
 * An object that the ORB creates through its factory.
 */
public interface OrbObject {

    public void init (ORB orb, Object[] args);

}
