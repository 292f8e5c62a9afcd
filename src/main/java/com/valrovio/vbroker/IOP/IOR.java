package com.valrovio.vbroker.IOP;

import com.valrovio.vbroker.CORBA.OctetSequence;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * An interoperable object reference: the type id and the profiles, each a tag and its octets. The
 * nil reference has an empty type id and no profiles.
 */
public class IOR {

    public String type_id;
    public int[] tags;
    public byte[][] profiles;

    public IOR (String type_id, int[] tags, byte[][] profiles) {
        this.type_id = type_id;
        this.tags = tags;
        this.profiles = profiles;
    }

    public static IOR read (InputStream in) {
        String type_id = in.read_string();
        int[] tags = new int[in.read_ulong()];
        byte[][] profiles = new byte[tags.length][];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = in.read_ulong();
            profiles[i] = new OctetSequence(in).value();
        }
        return new IOR(type_id, tags, profiles);
    }

    public void write (OutputStream out) {
        out.write_string(type_id);
        out.write_ulong(tags.length);
        for (int i = 0; i < tags.length; i++) {
            out.write_ulong(tags[i]);
            new OctetSequence(profiles[i]).write(out);
        }
    }

}
