package org.omg.CORBA;

/**
 * The Basic Object Adapter, which serves skeletons.
 */
public abstract class BOA {

    public abstract void obj_is_ready (org.omg.CORBA.Object obj);

    public abstract void deactivate_obj (org.omg.CORBA.Object obj);

    public abstract void impl_is_ready ();

    /**
     * The principal of the request that the calling thread executes.
     */
    public abstract Principal get_principal (org.omg.CORBA.Object obj);

}
