/*
 * Marshals the GIOP 1.0 request header in both directions, with read and write handling the same
 * fields in the same order. Each direction starts with a ulong that write sets to zero and read
 * drops.
 */
package com.valrovio.vbroker.GIOP;

import com.valrovio.vbroker.CORBA.OctetSequence;

import org.omg.CORBA.Principal;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * The GIOP 1.0 request header; it is sent with no service contexts.
 */
public class RequestHeader {

    public int request_id;
    public boolean response_expected;
    public byte[] object_key;
    public String operation;
    public Principal requesting_principal;

    public RequestHeader (int request_id, boolean response_expected, byte[] object_key,
                          String operation, Principal requesting_principal) {
        this.request_id = request_id;
        this.response_expected = response_expected;
        this.object_key = object_key;
        this.operation = operation;
        this.requesting_principal = requesting_principal;
    }

    public static RequestHeader read (InputStream in) {
        in.read_ulong();
        // Java evaluates arguments left to right, so the reads follow wire order: id, response
        // flag, key, operation, then principal.
        return new RequestHeader(in.read_ulong(), in.read_boolean(), new OctetSequence(in).value(),
                                 in.read_string(), in.read_Principal());
    }

    public void write (OutputStream out) {
        out.write_ulong(0);
        out.write_ulong(request_id);
        out.write_boolean(response_expected);
        // The key goes out as an octet sequence, the same form that read decodes through
        // OctetSequence.
        new OctetSequence(object_key).write(out);
        out.write_string(operation);
        out.write_Principal(requesting_principal);
    }

}
