package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Identifies an object within its server; written with a leading tag, it is the object key.
 */
public abstract class ObjectId {

    public ObjectId (ORB orb) {
    }

    public abstract void write (OutputStream stream);

    public boolean isPersistent () {
        return false;
    }

    /**
     * Reads the tag and then the id of the class that it names.
     */
    public static ObjectId read (ORB orb, InputStream stream) {
        switch (stream.read_long()) {
        case 1:
            return new TransientId(orb, stream);
        case 2:
            return new PersistentId(orb, stream);
        case 3:
            return new KeyId(orb, stream);
        case 4:
            return new ServiceId(orb, stream);
        default:
            throw new INV_OBJREF("Unknown object id");
        }
    }

}
