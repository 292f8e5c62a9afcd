/*
 * Object id for a named object, marshalled as tag 2 followed by its repository id and name;
 * ObjectId.read consumes the tag and passes the rest of the stream to the stream constructor.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * The id of a named object, the same in every run of its server.
 */
public class PersistentId extends ObjectId {

    private String _repId;
    private String _name;

    public PersistentId (ORB orb, String repId, String name) {
        super(orb);
        _repId = repId;
        _name = name;
    }

    /**
     * Reads only the two strings, because ObjectId.read has already consumed the tag.
     */
    PersistentId (ORB orb, InputStream stream) {
        super(orb);
        _repId = stream.read_string();
        _name = stream.read_string();
    }

    public void write (OutputStream stream) {
        stream.write_long(2);
        stream.write_string(_repId);
        stream.write_string(_name);
    }

    public boolean isPersistent () {
        return true;
    }

    public String toString () {
        return "PersistentId[repId=" + _repId + ",name=" + _name + "]";
    }

}
