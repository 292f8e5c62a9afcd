/*
 * An object id made of the ORB's random server number and its next counter value, encoded as three
 * longs: the tag 3, the server number and the key. Ids from one ORB differ in the key, and ids
 * from separate ORBs are told apart by the server number.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * An id unique within one run of the server ORB.
 */
public class KeyId extends ObjectId {

    Integer _serverId;
    private int _key;

    public KeyId (ORB orb) {
        super(orb);
        _serverId = orb._serverId;
        _key = orb.nextKey();
    }

    /**
     * Reads only the server number and key, so the stream must already be past the leading 3 that
     * write puts first.
     */
    KeyId (ORB orb, InputStream stream) {
        super(orb);
        _serverId = new Integer(stream.read_long());
        _key = stream.read_long();
    }

    public void write (OutputStream stream) {
        stream.write_long(3);
        stream.write_long(_serverId.intValue());
        stream.write_long(_key);
    }

    public String toString () {
        return "KeyId[serverId=" + _serverId.intValue() + ",key=" + _key + "]";
    }

}
