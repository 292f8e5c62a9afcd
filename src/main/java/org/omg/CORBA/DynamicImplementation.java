/*
 * Fits the dynamic skeleton onto the table-driven Skeleton base: it supplies no method table and
 * passes every _execute call, together with itself, to its SkeletonDelegate.
 */
package org.omg.CORBA;

import com.valrovio.vbroker.CORBA.SkeletonDelegate;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Skeleton;

/**
 * A skeleton whose every operation goes to invoke through a ServerRequest.
 */
public abstract class DynamicImplementation extends Skeleton {

    protected DynamicImplementation () {
    }

    protected DynamicImplementation (String name) {
        super(name);
    }

    public abstract void invoke (ServerRequest request);

    public MethodPointer[] _methods () {
        return null;
    }

    public boolean _execute (MethodPointer m, InputStream in, OutputStream out) {
        // The delegate's boolean is returned as the user-exception flag that _execute reports.
        return ((SkeletonDelegate)_get_delegate()).invoke(this, m, in, out);
    }

}
