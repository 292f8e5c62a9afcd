/*
 * Server-side delegate contract for skeleton objects that extends DelegateImpl. It adds accessors
 * for an object's IOR and key id, execute for dispatching a request header to the skeleton, which
 * is declared to throw LocationForwardException, and invoke for dynamic implementations.
 */
package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IOP.IOR;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Skeleton;

/**
 * A SkeletonDelegate corresponds to a Skeleton implementation.
 */

public abstract class SkeletonDelegate extends DelegateImpl {

    public abstract void ior (org.omg.CORBA.Object obj, IOR ior);
    public abstract KeyId key_id (org.omg.CORBA.Object obj);
    public abstract IOR key_ior (org.omg.CORBA.Object obj);

    /**
     * Extends the <i>_execute</i> method of the skeleton by handling
     * LocationForward exceptions.
     */
    public abstract boolean execute (Skeleton skel,
				     RequestHeader header,
				     InputStream in,
				     OutputStream out)
         throws LocationForwardException;

    public abstract boolean invoke (org.omg.CORBA.DynamicImplementation impl, org.omg.CORBA.portable.MethodPointer m, InputStream in, OutputStream out);

}
