/*
 * Maps incoming object keys to the skeletons that are ready for requests. obj_is_ready gives the
 * skeleton a delegate from the ORB and files it under the object keys of both references the
 * delegate gives. It then hands the skeleton to the ORB's locator along with the ORB's port, which
 * starts the ORB listening. deactivate_obj removes both entries, and skeleton answers lookups by
 * key.
 */
package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.IIOP.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;

import java.util.Hashtable;

import org.omg.CORBA.BOA;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.Principal;
import org.omg.CORBA.portable.Skeleton;

/**
 * Keeps the ready skeletons by object key.
 */
class BOAImpl extends BOA {

    private ORB _orb;
    /**
     * Object keys, held as strings, mapped to skeletons; each ready skeleton is filed under two
     * keys.
     */
    private Hashtable _objects = new Hashtable();
    /**
     * The principal of the request that the thread executes.
     */
    ThreadLocal _principal = new ThreadLocal();

    BOAImpl (ORB orb) {
        _orb = orb;
    }

    public void obj_is_ready (org.omg.CORBA.Object obj) {
        Skeleton skel = (Skeleton)obj;
        SkeletonDelegate delegate = (SkeletonDelegate)_orb.create(ORB.SKELETON_DELEGATE, new Object[] { skel });
        skel._set_delegate(delegate);
        // An unnamed skeleton whose reference key is already filed switches to its key reference,
        // so it does not replace the skeleton already filed under that key.
        if (skel._object_name() == null && _objects.containsKey(key(delegate.ior(skel))))
            delegate.ior(skel, delegate.key_ior(skel));
        _objects.put(key(delegate.ior(skel)), skel);
        _objects.put(key(delegate.key_ior(skel)), skel);
        // port() opens the listening socket on its first call.
        _orb.locator().addSkeleton(skel, _orb.port());
    }

    public void deactivate_obj (org.omg.CORBA.Object obj) {
        Skeleton skel = (Skeleton)obj;
        SkeletonDelegate delegate = (SkeletonDelegate)skel._get_delegate();
        _objects.remove(key(delegate.ior(skel)));
        _objects.remove(key(delegate.key_ior(skel)));
        _orb.locator().removeSkeleton(skel);
    }

    public void impl_is_ready () {
        _orb.serve();
    }

    public Principal get_principal (org.omg.CORBA.Object obj) {
        return (Principal)_principal.get();
    }

    Skeleton skeleton (byte[] objectKey) {
        Skeleton skel = (Skeleton)_objects.get(key(objectKey));
        // An unknown or deactivated key reaches the caller as OBJECT_NOT_EXIST.
        if (skel == null)
            throw new OBJECT_NOT_EXIST();
        return skel;
    }

    private String key (IOR ior) {
        return key(new ProfileBody(_orb, ior).object_key);
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so equal key bytes give equal strings and
     * different bytes give different ones. This lets byte keys serve as Hashtable keys, where
     * arrays would compare by identity.
     */
    private static String key (byte[] objectKey) {
        return new String(objectKey, java.nio.charset.StandardCharsets.ISO_8859_1);
    }

}
