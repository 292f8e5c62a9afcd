/*
 * Holds a byte array and marshals it in CDR form, as an unsigned long count followed by that many
 * octets; the stream constructor reads the same layout back, and TypeCodeImpl uses it to wrap
 * encapsulations.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * A sequence of octets, marshalled as its length followed by the octets.
 */
public class OctetSequence {

    private byte[] _value;

    public OctetSequence (byte[] value) {
        _value = value;
    }

    public OctetSequence (InputStream stream) {
        // The array is sized from the count before it is filled, so a zero count gives an empty
        // array.
        _value = new byte[stream.read_ulong()];
        stream.read_octet_array(_value, 0, _value.length);
    }

    public byte[] value () {
        return _value;
    }

    public void write (OutputStream stream) {
        stream.write_ulong(_value.length);
        stream.write_octet_array(_value, 0, _value.length);
    }

    public String toString () {
        String str = "{";
        for (int i = 0; i < _value.length; i++) {
            str += (i == 0 ? "" : ",") + _value[i];
        }
        return str + "}";
    }

}
