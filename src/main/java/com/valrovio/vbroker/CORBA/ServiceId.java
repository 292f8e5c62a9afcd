/*
 * Persistent object id for a named service, marshalled as tag 4, then the service name, then an
 * octet sequence. The stream constructor reads only the name and the sequence, so the tag has to
 * be consumed before this class is chosen.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class ServiceId extends ObjectId {

    private String _serviceName;
    OctetSequence _id;

    public ServiceId (ORB orb, InputStream stream) {
        super(orb);
        _serviceName = stream.read_string();
        _id = new OctetSequence(stream);
    }

    public void write (OutputStream stream) {
        stream.write_long(4);
        stream.write_string(_serviceName);
        _id.write(stream);
    }

    public boolean isPersistent () {
        return true;
    }

    public String toString () {
        return "ServiceId[serviceName=" + _serviceName + ",id=" + _id + "]";
    }

}
