/*
 * Decodes and encodes the IIOP profile of an object reference: host, port and object key inside an
 * encapsulation. The IOR constructor scans the tags for the first profile tagged 0 and parses its
 * octets. encapsulation writes the same fields back in the same order, so its output can be read
 * by that constructor.
 */
package com.valrovio.vbroker.IIOP;

import com.valrovio.vbroker.CORBA.GiopOutputStream;
import com.valrovio.vbroker.CORBA.ORB;
import com.valrovio.vbroker.CORBA.OctetSequence;
import com.valrovio.vbroker.IOP.IOR;

import org.omg.CORBA.INV_OBJREF;
import org.omg.CORBA.portable.InputStream;

/**
 * The IIOP 1.0 profile of a reference, tag 0: host, port and object key, in an encapsulation.
 */
public class ProfileBody {

    public static final int TAG_INTERNET_IOP = 0;

    public String host;
    public int port;
    public byte[] object_key;

    public ProfileBody (String host, int port, byte[] object_key) {
        this.host = host;
        this.port = port;
        this.object_key = object_key;
    }

    /**
     * Reads the first IIOP profile of the reference.
     */
    public ProfileBody (ORB orb, IOR ior) {
        for (int i = 0; i < ior.tags.length; i++) {
            // Only the first matching profile is used; any later IIOP profiles are ignored.
            if (ior.tags[i] == TAG_INTERNET_IOP) {
                InputStream in = orb.newGiopInputStream(ior.profiles[i]);
                // Skips the byte-order octet and the two version octets, which encapsulation
                // writes as 0, 1 and 0.
                in.read_octet();
                in.read_octet();
                in.read_octet();
                host = in.read_string();
                // The port is an unsigned short, so the mask widens it: a read value of -1 becomes
                // 65535.
                port = in.read_ushort() & 0xffff;
                object_key = new OctetSequence(in).value();
                return;
            }
        }
        // Reached when no tag is 0, for example for the nil reference, which has no profiles.
        throw new INV_OBJREF("No IIOP profile");
    }

    public byte[] encapsulation (ORB orb) {
        GiopOutputStream out = orb.newGiopOutputStream();
        out.write_octet((byte)0);
        out.write_octet((byte)1);
        out.write_octet((byte)0);
        out.write_string(host);
        // The cast keeps the low 16 bits, so 65535 goes out as 0xffff and comes back through the
        // mask in the reader.
        out.write_ushort((short)port);
        new OctetSequence(object_key).write(out);
        return out.toByteArray();
    }

}
