/*
 * Serves one GIOP request read from an IIOP stream. It decodes the request header, finds the
 * target skeleton through the BOA, and lets the skeleton's delegate unmarshal the arguments and
 * marshal the results into a reply prepared in advance. System exceptions and location forwards
 * replace that reply with a fresh one carrying the matching status. The requesting principal is
 * visible to the servant only while the call runs, and the reply is sent only when the request
 * expects one.
 */
package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.GIOP.RequestHeader;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.Skeleton;

/**
 * Handles GIOP 1.0 requests: finds the skeleton by object key, executes the request through its
 * delegate and writes the reply.
 */
class ProtocolHandlerImpl implements ProtocolHandler {

    private ORB _orb;
    private boolean _used;

    public void init (ORB _orb) {
        this._orb = _orb;
    }

    public boolean used () {
        return _used;
    }

    public void handle (byte[] head, IiopStream stream) {
        _used = true;
        GiopInputStream in = stream.readBody(head);
        RequestHeader header = RequestHeader.read(in);
        BOAImpl boa = (BOAImpl)_orb.boa();
        GiopOutputStream out = reply(header, IiopStream.NO_EXCEPTION);
        try {
            Skeleton skel = boa.skeleton(header.object_key);
            boa._principal.set(header.requesting_principal);
            try {
                // A true result from execute means a user exception was marshalled, so only the
                // status word that reply wrote is changed.
                if (((SkeletonDelegate)skel._get_delegate()).execute(skel, header, in, out))
                    out.patch(20, IiopStream.USER_EXCEPTION);
            } finally {
                boa._principal.set(null);
            }
        } catch (SystemException ex) {
            out = reply(header, IiopStream.SYSTEM_EXCEPTION);
            SE.write(out, ex);
        } catch (LocationForwardException ex) {
            out = reply(header, IiopStream.LOCATION_FORWARD);
            out.write_Object(ex.forward);
        }
        if (header.response_expected)
            stream.send(out);
    }

    /**
     * The reply header: no service contexts, the request id and the status, at offset 20.
     */
    private GiopOutputStream reply (RequestHeader header, int status) {
        GiopOutputStream out = IiopStream.message(_orb, IiopStream.REPLY);
        out.write_ulong(0);
        out.write_ulong(header.request_id);
        out.write_ulong(status);
        return out;
    }

}
