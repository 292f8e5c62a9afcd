/*
 * Client-side delegate contract for stubs that extends DelegateImpl. It adds binding with a check
 * flag, get and set pairs for the bind host name and the provider, a setter for the IiopStream,
 * and request, which takes an operation name and a response-expected flag and returns an
 * OutputStream.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.portable.OutputStream;

/**
 * A StubDelegate corresponds to a Stub implementation.
 */

public abstract class StubDelegate extends DelegateImpl {

    public abstract void bind (org.omg.CORBA.Object obj, boolean check);

    public abstract String bind_host_name (org.omg.CORBA.Object obj);
    public abstract void bind_host_name (org.omg.CORBA.Object obj, String hostname);

    public abstract Object provider (org.omg.CORBA.Object obj);
    public abstract void provider (org.omg.CORBA.Object obj, Object provider);

    public abstract void stream (org.omg.CORBA.Object obj, IiopStream stream);

    public abstract OutputStream request (org.omg.CORBA.Object obj,
					  String opName,
					  boolean response_expected,
					  boolean a);
}
