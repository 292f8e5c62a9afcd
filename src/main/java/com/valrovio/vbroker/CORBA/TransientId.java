/*
 * Key id tied to one server run. The creating constructor records the repository id and a creation
 * time, and the stream constructor restores the repository id, the inherited server id and the
 * creation time in the order write emits them after its tag 1.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class TransientId extends KeyId {

    private String _repId;
    private int _creationTime;

    public TransientId (ORB orb, String repId) {
        super(orb);
        _repId = repId;
        // The cast keeps only the low 32 bits of the millisecond clock, so the value can be
        // negative and wraps around.
        this._creationTime = (int)System.currentTimeMillis();
    }

    public TransientId (ORB orb, InputStream stream) {
        super(orb);
        _repId = stream.read_string();
        _serverId = new Integer(stream.read_long());
        _creationTime = stream.read_long();
    }

    public void write (OutputStream stream) {
        stream.write_long(1);
        stream.write_string(_repId);
        stream.write_long(_serverId.intValue());
        stream.write_long(_creationTime);
    }

    public String repId () {
        return _repId;
    }

    public String toString () {
        return "TransientId[repId=" + _repId + 
            ",serverId=" + _serverId.intValue() + 
            ",creationTime=" + _creationTime + "]";
    }

}
