/*
 * Stands in as a Locator that works without OSAgent functionality. Only connect does real work,
 * passing straight to IiopStream.connect with the given profile. getObject fails with
 * NO_PERMISSION, createStream raises INTERNAL, upgradeObject returns null, and login, logout,
 * skeleton registration and stub import do nothing.
 */
package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.IIOP.ProfileBody;

import org.omg.CORBA.BindOptions;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.portable.Skeleton;

class PrimitiveLocator implements Locator {

    public void login (String orb_name, int timeout) {
    }

    public void logout () {
    }

    private void error () {
        throw new NO_PERMISSION("Attempting to use OSAgent functionality without OSAgent locator");
    }

    public org.omg.CORBA.Object getObject (String host, 
					   String orb_name, 
					   String repId,
					   BindOptions options) {
        // error() always throws, so the following return is never reached and exists only because
        // Java requires a return value.
        error();
        return null;
    }

    public org.omg.CORBA.Object upgradeObject (org.omg.CORBA.Object object) {
        /* don't do anything */
        return null;
    }

    public void addSkeleton (Skeleton skel_impl, int port) {
    }

    public void removeSkeleton (Skeleton skel_impl) {
    }

    public IiopStream createStream () {
        /* Streams are obtained through connect, so this is not expected
         * to be called.
         */
        throw new INTERNAL();
    }

    public IiopStream connect (ORB _orb, ProfileBody profileP) {
        return IiopStream.connect(_orb, profileP);
    }

    public void importStub (org.omg.CORBA.Object obj) {
    }

}
