/*
 * Client side of a remote reference. It holds the target's IOR and the profile derived from it,
 * connects lazily through the ORB's locator, and turns stub calls into GIOP request and reply
 * messages. request builds a message with a fresh request id and header, and invoke sends it and
 * decodes the reply status. A location forward swaps in a new IOR and drops the connection, so the
 * next request reconnects. Built-in operations reuse the same path and retry after a forward.
 */
package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IIOP.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;

import org.omg.CORBA.InterfaceDef;
import org.omg.CORBA.InterfaceDefHelper;
import org.omg.CORBA.Principal;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

/**
 * The delegate of a stub: sends its requests over IIOP to the object that its IOR names.
 */
class StubDelegateImpl extends StubDelegate {

    private ORB _orb;
    private IOR _ior;
    private ProfileBody _profile;
    private IiopStream _stream;
    private Principal _principal;
    private String _hostName;
    private Object _provider;
    private int _lastRequestId;

    /**
     * args[0] is the IOR.
     */
    public void init (ORB orb, Object[] args) {
        _orb = orb;
        _ior = (IOR)args[0];
        _profile = new ProfileBody(orb, _ior);
        // Starts with an empty principal, which goes into every request header until
        // principal(obj, p) replaces it.
        _principal = orb.create_Principal(new byte[0]);
    }

    public synchronized void bind (org.omg.CORBA.Object obj, boolean check) {
        // Connects only when no stream is set, so a stream passed to stream(...) or made by an
        // earlier bind is reused.
        if (_stream == null)
            stream(obj, _orb.locator().connect(_orb, _profile));
    }

    public String bind_host_name (org.omg.CORBA.Object obj) {
        return _hostName;
    }

    public void bind_host_name (org.omg.CORBA.Object obj, String hostname) {
        _hostName = hostname;
    }

    public Object provider (org.omg.CORBA.Object obj) {
        return _provider;
    }

    public void provider (org.omg.CORBA.Object obj, Object provider) {
        _provider = provider;
    }

    public void stream (org.omg.CORBA.Object obj, IiopStream stream) {
        _stream = stream;
    }

    public synchronized OutputStream request (org.omg.CORBA.Object obj,
                                              String opName,
                                              boolean response_expected,
                                              boolean a) {
        bind(obj, false);
        GiopOutputStream out = IiopStream.message(_orb, IiopStream.REQUEST);
        // Request ids start at 1 and rise by one for each request on this delegate, under the
        // method's lock.
        out._request = new RequestHeader(++_lastRequestId, response_expected,
                                         _profile.object_key, opName, _principal);
        out._request.write(out);
        return out;
    }

    public OutputStream request (org.omg.CORBA.Object obj, String operation, boolean responseExpected) {
        return request(obj, operation, responseExpected, false);
    }

    /**
     * Sends the request and reads its reply. A forwarded request is sent again, to the new
     * reference, when the stub retries after RemarshalException.
     */
    public InputStream invoke (org.omg.CORBA.Object obj, OutputStream output)
        throws ApplicationException, RemarshalException {
        GiopOutputStream out = (GiopOutputStream)output;
        IiopStream stream = _stream;
        GiopInputStream in;
        // Locking the stream keeps this send and its reply read together, so threads sharing a
        // connection do not take each other's replies.
        synchronized (stream) {
            stream.send(out);
            if (!out._request.response_expected)
                return null;
            in = stream.readBody(stream.readHead());
        }
        // Skips the service context count and the request id of the reply header, leaving the
        // status.
        in.read_ulong();
        in.read_ulong();
        switch (in.read_ulong()) {
        case IiopStream.NO_EXCEPTION:
            return in;
        case IiopStream.USER_EXCEPTION:
            // Peeks at the repository id and rewinds, so the ApplicationException stream starts at
            // the exception's id.
            int start = in._pos;
            String id = in.read_string();
            in._pos = start;
            throw new ApplicationException(id, in);
        case IiopStream.SYSTEM_EXCEPTION:
            throw SE.read(in);
        default:
            synchronized (this) {
                // Any other status is treated as a forward: the body holds the new IOR, and
                // clearing _stream makes the next bind connect to it.
                _ior = IOR.read(in);
                _profile = new ProfileBody(_orb, _ior);
                _stream = null;
            }
            throw new RemarshalException();
        }
    }

    public void releaseReply (org.omg.CORBA.Object obj, InputStream in) {
    }

    /**
     * Sends a built-in operation, with its argument if any, and gives the reply.
     */
    private InputStream builtin (org.omg.CORBA.Object obj, String operation, String repId) {
        // Loops until a reply arrives: after each RemarshalException from a forward it sends a new
        // request to the new target, and user exceptions become UNKNOWN carrying their id.
        while (true) {
            try {
                OutputStream out = request(obj, operation, true);
                if (repId != null)
                    out.write_string(repId);
                return invoke(obj, out);
            } catch (RemarshalException ex) {
            } catch (ApplicationException ex) {
                throw new UNKNOWN(ex.getId());
            }
        }
    }

    public boolean is_a (org.omg.CORBA.Object obj, String repId) {
        return builtin(obj, "_is_a", repId).read_boolean();
    }

    public boolean non_existent (org.omg.CORBA.Object obj) {
        return builtin(obj, "_non_existent", null).read_boolean();
    }

    public org.omg.CORBA.Object get_interface_def (org.omg.CORBA.Object obj) {
        return builtin(obj, "_interface", null).read_Object();
    }

    public InterfaceDef get_interface (org.omg.CORBA.Object obj) {
        return InterfaceDefHelper.narrow(get_interface_def(obj));
    }

    public IOR ior (org.omg.CORBA.Object obj) {
        return _ior;
    }

    public Principal principal (org.omg.CORBA.Object obj) {
        return _principal;
    }

    public void principal (org.omg.CORBA.Object obj, Principal principal) {
        _principal = principal;
    }

    public org.omg.CORBA.ORB orb (org.omg.CORBA.Object obj) {
        return _orb;
    }

    public String toString (org.omg.CORBA.Object obj) {
        // The object key is decoded as an ObjectId, so for a PersistentId the text shows its
        // repository id and name.
        ObjectId oid = ObjectId.read(_orb, _orb.newGiopInputStream(_profile.object_key));
        return obj.getClass().getName() + "[Client,oid=" + oid + "]";
    }

}
