/*
 * Behaviour shared by skeleton and stub delegates. References are compared and hashed by their
 * stringified IOR, and type checks use the ids the object itself lists. duplicate and release keep
 * no count. Subclasses supply the IOR, principal and interface definition that the rest builds on.
 */
package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.IOP.IOR;

import org.omg.CORBA.Context;
import org.omg.CORBA.InterfaceDef;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Principal;
import org.omg.CORBA.Request;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * The base of the skeleton and stub delegates.
 */
public abstract class DelegateImpl extends org.omg.CORBA.portable.Delegate implements OrbObject {

    public abstract IOR ior (org.omg.CORBA.Object obj);

    public abstract Principal principal (org.omg.CORBA.Object obj);

    public abstract void principal (org.omg.CORBA.Object obj, Principal principal);

    public abstract InterfaceDef get_interface (org.omg.CORBA.Object obj);

    public org.omg.CORBA.Object get_interface_def (org.omg.CORBA.Object obj) {
        return get_interface(obj);
    }

    public org.omg.CORBA.Object duplicate (org.omg.CORBA.Object obj) {
        return obj;
    }

    public void release (org.omg.CORBA.Object obj) {
    }

    /**
     * Only exact matches against the listed ids count, so an id missing from _ids gives false.
     */
    public boolean is_a (org.omg.CORBA.Object obj, String repId) {
        String[] ids = ((ObjectImpl)obj)._ids();
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(repId))
                return true;
        }
        return false;
    }

    public boolean is_equivalent (org.omg.CORBA.Object obj, org.omg.CORBA.Object other) {
        // Two references are equivalent only when their IORs encode to the same string.
        return other != null && orb(obj).object_to_string(obj).equals(orb(obj).object_to_string(other));
    }

    public int hash (org.omg.CORBA.Object obj, int max) {
        // Masking the sign bit keeps the result in 0..max-1: a string hash of -7 becomes
        // 2147483641 before the remainder. A max of zero throws ArithmeticException.
        return (orb(obj).object_to_string(obj).hashCode() & 0x7fffffff) % max;
    }

    /**
     * Dynamic requests are not supported; the create_request forms below throw NO_IMPLEMENT too.
     */
    public Request request (org.omg.CORBA.Object obj, String operation) {
        throw new NO_IMPLEMENT();
    }

    public Request create_request (org.omg.CORBA.Object obj, Context ctx, String operation,
                                   NVList arg_list, NamedValue result) {
        throw new NO_IMPLEMENT();
    }

    public Request create_request (org.omg.CORBA.Object obj, Context ctx, String operation,
                                   NVList arg_list, NamedValue result,
                                   org.omg.CORBA.ExceptionList excs, org.omg.CORBA.ContextList ctxt_list) {
        throw new NO_IMPLEMENT();
    }

}
