/*
 * Lookup and connection service the ORB relies on. bind calls getObject, and newStub calls
 * importStub for each stub it creates. The BOA calls addSkeleton when a skeleton becomes ready and
 * removeSkeleton when it is deactivated.
 */
package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.IIOP.ProfileBody;

import org.omg.CORBA.BindOptions;
import org.omg.CORBA.portable.Skeleton;

/**
 * Finds objects by name and connects to them.
 */
interface Locator {

    public void login (String orb_name, int timeout);

    public void logout ();

    public org.omg.CORBA.Object getObject (String host,
                                           String orb_name,
                                           String repId,
                                           BindOptions options);

    public org.omg.CORBA.Object upgradeObject (org.omg.CORBA.Object object);

    /**
     * The port is the one the ORB listens on for this skeleton's requests.
     */
    public void addSkeleton (Skeleton skel_impl, int port);

    public void removeSkeleton (Skeleton skel_impl);

    public IiopStream createStream ();

    public IiopStream connect (ORB _orb, ProfileBody profileP);

    public void importStub (org.omg.CORBA.Object obj);

}
