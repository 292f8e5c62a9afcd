package org.omg.CORBA.portable;

import com.valrovio.vbroker.CORBA.DelegateImpl;
import com.valrovio.vbroker.CORBA.LocationForwardException;

import org.omg.CORBA.InterfaceDef;

/**
 * The base of a server implementation: its delegate dispatches requests to _execute through the
 * table that _methods gives.
 */
public abstract class Skeleton extends ObjectImpl {

    private String _objectName;

    protected Skeleton () {
    }

    /**
     * A named object is persistent: its reference stays valid across server restarts.
     */
    protected Skeleton (String name) {
        _objectName = name;
    }

    public String _object_name () {
        return _objectName;
    }

    public abstract MethodPointer[] _methods ();

    /**
     * Returns true when a user exception was written to out instead of a result.
     */
    public abstract boolean _execute (MethodPointer m, InputStream in, OutputStream out)
        throws LocationForwardException;

    public InterfaceDef _get_interface () {
        return ((DelegateImpl)_get_delegate()).get_interface(this);
    }

}
