package com.valrovio.vbroker.WebNaming;

import org.omg.CORBA.UserException;

/** User exception thrown for supplied URL already exists */
public final class AlreadyExists
    extends UserException
{
    
    /**
     * Renders the exception by wrapping it in an Any, so the text is whatever the ORB prints for
     * that type.
     */
    public String
    toString()
    {
        org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
        org.omg.CORBA.Any any = orb.create_any();
        AlreadyExistsHelper.insert(any, this);
        return any.toString();
    }
}
