/*
 * Operations interface with the same three methods as Resolver, each also declaring
 * SystemException. All three can raise InvalidURL, CommFailure and ReqFailure. Only register adds
 * AlreadyExists, for a URL that is already bound to an object.
 */
package com.valrovio.vbroker.WebNaming;

public interface ResolverOperations 
{

    public org.omg.CORBA.Object
    locate(String url)
        throws com.valrovio.vbroker.WebNaming.InvalidURL,
	       com.valrovio.vbroker.WebNaming.CommFailure,
	       com.valrovio.vbroker.WebNaming.ReqFailure,
	       org.omg.CORBA.SystemException;
    public void
    force_register(String url,
		   org.omg.CORBA.Object obj)
        throws com.valrovio.vbroker.WebNaming.InvalidURL,
	       com.valrovio.vbroker.WebNaming.CommFailure,
	       com.valrovio.vbroker.WebNaming.ReqFailure,
	       org.omg.CORBA.SystemException;
    public void
    register(String url,
	     org.omg.CORBA.Object obj)
        throws com.valrovio.vbroker.WebNaming.InvalidURL,
	       com.valrovio.vbroker.WebNaming.CommFailure,
	       com.valrovio.vbroker.WebNaming.ReqFailure,
	       com.valrovio.vbroker.WebNaming.AlreadyExists,
	       org.omg.CORBA.SystemException;
}
