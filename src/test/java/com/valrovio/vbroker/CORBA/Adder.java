/*
 * Plays both sides in the tests. As a server object it lists four operations by name and id, and
 * _execute reads the arguments and writes results according to method_id, first throwing a
 * location forward when forward is set. As a client helper it builds a localhost ORB and marshals
 * calls through a stub's _request and _invoke.
 */
package com.valrovio.vbroker.CORBA;

import java.util.Properties;

import org.omg.CORBA.Principal;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;
import org.omg.CORBA.portable.Skeleton;

/**
 * A server object written as an application writes one, and the calls a stub makes on it.
 */
public class Adder extends Skeleton {

    public static final String ID = "IDL:test/Adder:1.0";
    /**
     * Set by the note operation, so tests can see that a call reached this particular object.
     */
    public int noted;
    public Principal principal;
    /**
     * When non-null, each call is answered with a forward to this object instead of being
     * executed.
     */
    public org.omg.CORBA.Object forward;

    public Adder () {
    }

    public Adder (String name) {
        super(name);
    }

    public String[] _ids () {
        return new String[] { ID };
    }

    public MethodPointer[] _methods () {
        return new MethodPointer[] {
            new MethodPointer("add", 0, 0), new MethodPointer("note", 0, 1),
            new MethodPointer("fail", 0, 2), new MethodPointer("principal", 0, 3),
        };
    }

    public boolean _execute (MethodPointer m, InputStream in, OutputStream out)
        throws LocationForwardException {
        if (forward != null)
            throw new LocationForwardException(forward);
        switch (m.method_id) {
        case 0:
            // Arguments are read in the order the caller wrote them, so add(2, 3) writes 5.
            out.write_long(in.read_long() + in.read_long());
            return false;
        case 1:
            noted = in.read_long();
            return false;
        case 2:
            // Writes only the exception's repository id as the body and returns true, so the
            // caller gets an ApplicationException whose id and first string are this id.
            out.write_string("IDL:test/Failure:1.0");
            return true;
        default:
            // Method 3 and any unlisted id end up here: the BOA of this object's ORB reports the
            // principal of the request being executed.
            principal = ((ORB)_orb()).BOA_init().get_principal(this);
            return false;
        }
    }

    public static ORB orb () {
        Properties props = new Properties();
        // Binding to localhost lets the server and client ORBs in one test reach each other.
        props.setProperty("com.valrovio.vbroker.host", "localhost");
        return (ORB)ORB.init(new String[0], props);
    }

    /**
     * Calls op with the ints as arguments, as a stub does.
     */
    public static InputStream call (org.omg.CORBA.Object obj, String op, boolean response, int... args)
        throws ApplicationException {
        ObjectImpl stub = (ObjectImpl)obj;
        // A RemarshalException means the whole request must be built and sent again, so the loop
        // repeats until _invoke returns or throws something else.
        while (true) {
            try {
                OutputStream out = stub._request(op, response);
                for (int i = 0; i < args.length; i++)
                    out.write_long(args[i]);
                // For a one-way call, where response is false, the tests expect this to be null.
                return stub._invoke(out);
            } catch (RemarshalException ex) {
            }
        }
    }

    public static int add (org.omg.CORBA.Object obj, int a, int b) throws ApplicationException {
        return call(obj, "add", true, a, b).read_long();
    }

}
