/*
 * Server-side delegate bound to one skeleton. init builds the object id, which is persistent when
 * the skeleton has an object name and transient otherwise, and registers the skeleton's method
 * pointers in an ORB-wide dispatch table keyed by repository id. execute resolves each operation
 * through a one-entry cache, then that table, then the built-ins _is_a, _non_existent and
 * _interface. Other methods reach the ORB through orb(), which throws INITIALIZE until init has
 * run. IORs are built from the ORB on demand, and DII requests are refused.
 */
package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.GIOP.RequestHeader;
import com.valrovio.vbroker.IOP.IOR;

import java.util.Hashtable;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BindOptions;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.INITIALIZE;
import org.omg.CORBA.InterfaceDef;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Principal;
import org.omg.CORBA.Request;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Skeleton;

/**
 * A SkeletonDelegate corresponds to a Skeleton implementation.
 */
class SkeletonDelegateImpl extends SkeletonDelegate {

    private ORB __orb;
    private String _objectName;
    private boolean _isPersistent;
    private ObjectId _oid;
    private KeyId _kid;
    private IOR _ior;

    /**
     * args[0] must be the Skeleton. Its first repository id becomes the object's type for id
     * creation and for the dispatch-table key.
     */
    public void init (ORB orb, Object[] args) {
	__orb = orb;

        Skeleton skel = (Skeleton)args[0];
	String repId = skel._ids()[0];
	String name = skel._object_name();
        if (name != null) {
            _oid = new PersistentId(__orb, repId, name);
        } else {
            _oid = new TransientId(__orb, repId);
        }

	MethodPointer[] methods = skel._methods();
	if (methods != null) {
	    // Locking on the ORB makes the check and the put one step, so skeletons of the same type
	    // register a single table. A table that already exists for the repId is kept as it is, not
	    // merged.
	    synchronized (orb) {
	    if (orb.dispatchTables().get(repId) == null) {
		// When two pointers share a method name, the later one replaces the earlier in the table.
		Hashtable table = new Hashtable(methods.length);
		for (int i = 0; i < methods.length; i++) {
		    MethodPointer ptr = methods[i];
		    table.put(ptr.method_name, ptr);
		} 
		orb.dispatchTables().put(repId, table);
	    }
	    }
	}
    }

    public ObjectId object_id (org.omg.CORBA.Object obj) {
	return _oid;
    }

    public KeyId key_id (org.omg.CORBA.Object obj) {
	// Created on the first call and reused afterwards, so key_ior always embeds the same key id.
	if (_kid == null)
	    _kid = new KeyId(orb());
	return _kid;
    }

    public String repository_id (org.omg.CORBA.Object obj) {
	return ((org.omg.CORBA.portable.ObjectImpl)obj)._ids()[0];
    }

    public boolean is_bound (org.omg.CORBA.Object obj) {
	return true;
    }

    /**
     * Any SystemException from the BOA is swallowed and reported as a null principal.
     */
    public Principal principal (org.omg.CORBA.Object obj) {
	try {
	    return orb().boa().get_principal(obj);
	} catch (SystemException ex) {
	    return null;
	}
    }

    public void principal (org.omg.CORBA.Object obj, Principal principal) {
    }

    public BindOptions bind_options (org.omg.CORBA.Object obj) {
	return null;
    }

    public void bind_options (org.omg.CORBA.Object obj, BindOptions opts) {
    }

    /**
     * One-entry cache of the last method dispatched through the table path, shared by every
     * request on this delegate. For example, two consecutive requests for the same operation skip
     * the table lookup on the second.
     */
    private MethodPointer _previousMethod;

    public boolean execute (Skeleton skel,
			    RequestHeader header,
			    InputStream in,
			    OutputStream out)
         throws LocationForwardException {

        String operation = header.operation;

	/* Try to find the method in the cache */
	MethodPointer ptr = _previousMethod;
	if ((ptr != null) && ptr.method_name.equals(operation)) {
	    return skel._execute(ptr, in, out);
	}

        /* Try to find the method in the method table */
        Hashtable table = (Hashtable)orb().dispatchTables().get(repository_id(skel));
        // With no table the pointer is always non-null, so the skeleton's _execute receives every
        // operation and the built-ins below are never reached.
        if (table == null) {
            /* No dispatch table: hand the operation name to the skeleton
             * with unresolved indices.
             */
            ptr = new MethodPointer(operation, -1, -1);
        } else {
            ptr = (MethodPointer)table.get(operation);
        }
        if (ptr != null) {
	    _previousMethod = ptr;
            return skel._execute(ptr, in, out);
        }

        /* There's no implementation, handle the built-in operations here */
        if (operation.equals("_is_a")) {
            out.write_boolean(skel._is_a(in.read_string()));
        } else if (operation.equals("_non_existent")) {
            out.write_boolean(skel._non_existent());
        } else if (operation.equals("_interface")) { 
            out.write_Object(skel._get_interface());
        } else {
            throw new BAD_OPERATION();
        }
        return false;
    }

    /**
     * Skeletons are not copied, so the caller gets back the same object.
     */
    public org.omg.CORBA.Object clone (org.omg.CORBA.Object obj) {
	/* do nothing */
	return obj;
    }

    public boolean non_existent (org.omg.CORBA.Object obj) {
	return false;
    }

    private ORB orb () {
	if (__orb == null)
	    throw new INITIALIZE("The implementation is not ready");
	return __orb;
    }

    public org.omg.CORBA.ORB orb (org.omg.CORBA.Object obj) {
	return orb();
    }

    public void ior (org.omg.CORBA.Object obj, IOR ior) {
        _ior = ior;
    }

    /**
     * Built on first use from the object id that init created, unless ior(obj, ior) has already
     * stored one.
     */
    public IOR ior (org.omg.CORBA.Object obj) {
        if (_ior == null) {
            _ior = orb().newIor(repository_id(obj), object_id(obj));
        }
        return _ior;
    }

    /**
     * Unlike ior, this asks the ORB for a new IOR on every call, always keyed by the key id.
     */
    public IOR key_ior (org.omg.CORBA.Object obj) {
	return orb().newIor(repository_id(obj), key_id(obj));
    }

    public Request create_request (org.omg.CORBA.Object obj,
				   org.omg.CORBA.Context ctx,
				   java.lang.String operation,
				   NVList arg_list,
				   NamedValue result,
				   ExceptionList excs,
				   ContextList ctxt_list) {
        throw new BAD_OPERATION("Cannot do DII on skeletons");
    }

    public InterfaceDef get_interface (org.omg.CORBA.Object obj) {
	return orb().get_interface(repository_id(obj));
    }

    public boolean invoke (DynamicImplementation impl,
                           MethodPointer m,
                           InputStream in,
                           OutputStream out) {
        // The ORB factory must return this package's ServerRequest, otherwise the cast throws
        // ClassCastException.
        ServerRequest req = (ServerRequest)orb().create(ORB.SERVER_REQUEST);
        return req.invoke(impl, m, in, out);
    }

    /**
     * Shows the object id rather than the repository id.
     */
    public String toString (org.omg.CORBA.Object obj) {
        String str = obj.getClass().getName() + "[Server,oid=" + _oid;
        str += "]";
        return str;
    }

}
