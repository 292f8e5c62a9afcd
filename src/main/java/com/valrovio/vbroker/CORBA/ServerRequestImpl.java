/*
 * Bridges a DynamicImplementation to the ORB's stream-based dispatch. invoke stores the operation
 * and the request stream, then calls the implementation, which calls arguments to decode in and
 * inout values and may call set_result or set_exception. Afterwards invoke marshals either the
 * exception alone and returns true, or the result followed by the out and inout values and returns
 * false.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_OUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.Context;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.OutputStream;

/**
 * A request for a dynamic implementation: its arguments are read from the request stream by
 * their types, and its result or exception is written to the reply stream.
 */
class ServerRequestImpl extends ServerRequest implements OrbObject {

    private String _operation;
    private InputStream _in;
    private NVList _arguments;
    private Any _result;
    private Any _exception;

    public void init (ORB orb, Object[] args) {
    }

    public boolean invoke (DynamicImplementation impl,
                           MethodPointer m,
                           InputStream in,
                           OutputStream out) {
        _operation = m.method_name;
        _in = in;
        // The request stream must be stored before this call, because arguments reads from _in
        // while it runs.
        impl.invoke(this);
        if (_exception != null) {
            _exception.write_value(out);
            return true;
        }
        if (_result != null)
            _result.write_value(out);
        for (int i = 0; _arguments != null && i < _arguments.count(); i++) {
            // Writes every argument that is not IN only, so OUT and INOUT values follow the result
            // in list order.
            if (item(i).flags() != ARG_IN.value)
                item(i).value().write_value(out);
        }
        return false;
    }

    private NamedValue item (int index) {
        try {
            return _arguments.item(index);
        } catch (Bounds ex) {
            throw new INTERNAL(ex.toString());
        }
    }

    public String operation () {
        return _operation;
    }

    public void arguments (NVList list) {
        _arguments = list;
        for (int i = 0; i < list.count(); i++) {
            Any value = item(i).value();
            // OUT arguments carry no value in the request, so they are skipped; IN and INOUT
            // arguments are decoded by the type of their own Any.
            if (item(i).flags() != ARG_OUT.value)
                value.read_value(_in, value.type());
        }
    }

    public void set_result (Any any) {
        _result = any;
    }

    public void set_exception (Any any) {
        _exception = any;
    }

    public Context ctx () {
        throw new NO_IMPLEMENT();
    }

}
