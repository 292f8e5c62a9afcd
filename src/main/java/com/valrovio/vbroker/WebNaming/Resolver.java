/*
 * Abstract resolver contract. locate turns a URL into an object reference, force_register stores a
 * reference at a URL, and register does the same but may refuse with AlreadyExists. Bad URLs and
 * failed communication or requests are reported through this package's user exceptions.
 */
package com.valrovio.vbroker.WebNaming;

public abstract class Resolver
{

    public abstract org.omg.CORBA.Object
    locate(String url)
        throws com.valrovio.vbroker.WebNaming.InvalidURL,
	       com.valrovio.vbroker.WebNaming.CommFailure,
	       com.valrovio.vbroker.WebNaming.ReqFailure;
    public abstract void
    force_register(String url,
		   org.omg.CORBA.Object obj)
        throws com.valrovio.vbroker.WebNaming.InvalidURL,
	       com.valrovio.vbroker.WebNaming.CommFailure,
	       com.valrovio.vbroker.WebNaming.ReqFailure;
    public abstract void
    register(String url,
	     org.omg.CORBA.Object obj)
        throws com.valrovio.vbroker.WebNaming.InvalidURL,
	       com.valrovio.vbroker.WebNaming.CommFailure,
	       com.valrovio.vbroker.WebNaming.ReqFailure,
	       com.valrovio.vbroker.WebNaming.AlreadyExists;

}
