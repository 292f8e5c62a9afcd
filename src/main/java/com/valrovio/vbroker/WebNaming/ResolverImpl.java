/*
 * Resolves and publishes CORBA object references over plain HTTP. locate fetches the URL and turns
 * the first line of the body, which must start with "IOR:", into an object through the ORB.
 * force_register turns an object into a string and sends it with a PUT over a raw socket,
 * accepting only 200 to 205 replies. register calls locate first and writes only when no reference
 * comes back. init must run before any of these, since locate and force_register use the ORB it
 * stores.
 */
package com.valrovio.vbroker.WebNaming;

import com.valrovio.vbroker.CORBA.OrbObject;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;

public class
    ResolverImpl extends Resolver
    implements OrbObject
{
    /**
     * Set only by init; locate and force_register dereference it, so calling them before init
     * fails.
     */
    private org.omg.CORBA.ORB _orb  = null;
    /**
     * Written with its minor number ".0" on the PUT request line, and checked as the prefix of the
     * reply's status line.
     */
    public static final String http_vers  =  "HTTP/1";

    public void
    init(com.valrovio.vbroker.CORBA.ORB orb, Object[] args)
    {
	_orb = orb;
    }

    public org.omg.CORBA.Object
    locate(String url)
        throws com.valrovio.vbroker.WebNaming.InvalidURL,
	       com.valrovio.vbroker.WebNaming.CommFailure,
	       com.valrovio.vbroker.WebNaming.ReqFailure
    {
	String sior = null;
	// Only an exact lower- or upper-case scheme passes, so "Http:" is rejected here although
	// force_register accepts it.
	if (!url.startsWith ("http:") && !url.startsWith ("HTTP:"))
	    throw new InvalidURL ();
	java.net.URL theURL = null;
	try {
	    theURL = new java.net.URL (url);
	} catch (java.net.MalformedURLException ex) {
	    System.out.println (ex.toString());
	    throw new InvalidURL ();
	}

	String host = theURL.getHost();
	String file = theURL.getFile();
	if ((host == null) || (host.length() == 0))
	    throw new InvalidURL ();

	if ((file == null) 
	    || (file.length() == 0)
	    || (file.equals ("/")))
	    throw new InvalidURL ();

	DataInputStream dis = null;
	try {
	    // Any IOException while opening the URL is reported as ReqFailure, not CommFailure.
	    dis = new DataInputStream (theURL.openStream());
	} catch (IOException ex) {
	    System.out.println (ex.toString());
	    throw new ReqFailure ();
	}
	// Only the first line of the body is read; a read error leaves sior null, so the check below
	// raises ReqFailure.
	try {
	    sior = dis.readLine ();
	    dis.close ();
	} catch (IOException ex2) {
	    try { dis.close (); } catch (IOException ex3) {}
	}

	if ((sior == null) 
	    || (sior.length() == 0))
	    throw new ReqFailure (); 

	if (!(sior.startsWith ("IOR:")))
	    throw new ReqFailure ();

	return _orb.string_to_object (sior);
    }

    public void
    force_register(String url,
		   org.omg.CORBA.Object obj)
        throws com.valrovio.vbroker.WebNaming.InvalidURL,
	       com.valrovio.vbroker.WebNaming.CommFailure,
	       com.valrovio.vbroker.WebNaming.ReqFailure
    {
	String sior = _orb.object_to_string (obj);
	// The length counts chars, which matches the bytes sent because the getBytes calls below write
	// one byte per char.
	Integer bodyLen = new Integer (sior.length());
	java.net.URL theURL = null;
	try {
	    theURL = new java.net.URL (url);
	} catch (java.net.MalformedURLException ex) {
	    System.out.println (ex.toString());
	    throw new InvalidURL ();
	}
	String proto = theURL.getProtocol();
	String file = theURL.getFile();
	if (!(proto.equalsIgnoreCase ("http")))
	    throw new InvalidURL ();

	String host = theURL.getHost();
	int port = theURL.getPort();

	if ((host == null) || (host.length() == 0))
		throw new InvalidURL ();
	    
	if ((file == null) 
	    || (file.length() == 0)
	    || (file.equals ("/")))
	    throw new InvalidURL ();

	// getPort gives -1 when the URL has no port, so the HTTP default of 80 is used.
	if (port < 0)
	    port = 80;

	Socket skt = null;
	BufferedOutputStream bos = null;
	DataInputStream dis = null;
	try {
	    skt = new Socket(host, port);
	    bos = new BufferedOutputStream (skt.getOutputStream());
	    dis = new DataInputStream (new BufferedInputStream 
				       (skt.getInputStream()));
	    String result = null;
	    // For a file of "/objs/bank.ior" this reads "PUT /objs/bank.ior HTTP/1.0".
	    String reqLine 
			   = ("PUT " + file 
			      + " " + http_vers + ".0");
	    String connection 
			   = "Connection: Keep-Alive";
	    String contentLen 
			   = ("Content-Length: " 
			      + bodyLen.toString());
	    byte[] byteStr;
	    byteStr = new byte [reqLine.length()];
	    // This deprecated getBytes copies the low eight bits of each char, which is enough for
	    // ASCII header text.
	    reqLine.getBytes (0, byteStr.length, byteStr, 0);
	    bos.write (byteStr);
	    bos.write ('\r');
	    bos.write ('\n');
	    bos.flush();
		
	    byteStr = new byte [connection.length()];
	    connection.getBytes (0, byteStr.length, byteStr, 0);
	    bos.write (byteStr);
	    bos.write ('\r');
	    bos.write ('\n');
	    bos.flush();
		 
	    byteStr = new byte [contentLen.length()];
	    contentLen.getBytes (0, byteStr.length, byteStr, 0);
	    bos.write (byteStr);
	    bos.write ('\r');
	    bos.write ('\n');
	    bos.flush();
 
	    // The empty line ends the headers; the reference follows as the body with no line ending,
	    // its end given by Content-Length.
	    bos.write ('\r');
	    bos.write ('\n');
	    bos.flush();

	    byteStr = new byte [sior.length()];
	    sior.getBytes (0, byteStr.length, byteStr, 0);
	    bos.write (byteStr);
	    bos.flush();
		
	    // Only the reply's status line is read before the streams and the socket are closed.
	    result = dis.readLine ();
	    bos.close ();
	    dis.close ();
	    skt.close ();
		
	    if ((result == null) 
		|| (result.length() == 0))
		throw new ReqFailure ();

	    if (!(result.startsWith (http_vers)))
		throw new ReqFailure ();

	    // Skips "HTTP/1" plus three more characters, so for "HTTP/1.1 201 Created" the offset is 9
	    // and status is "201 Created".
	    int offset = http_vers.length() + 3;
	    String status = 
		result.substring (offset);
	    int inx = 0;
		
	    while (status.charAt (inx) == ' ')
		inx ++;

	    // The three characters after any spaces are parsed as the code; anything outside 200 to
	    // 205, such as redirects or errors, becomes ReqFailure.
	    switch (Integer.parseInt (status.substring (inx, inx+3))) {
	    case 200:  //  ok request
		break;
	    case 201: //  ok created
		break;
	    case 202: // ok accepted
		break;
	    case 203: // ok non authoritative info (dont care)
		break;
	    case 204: // ok no response
		break;
	    case 205: // ok reset content (dont care)
		break;
	    default:
		throw new ReqFailure ();
	    }
	} catch (IOException ex) {
	    // Socket, write and read errors all become CommFailure after the socket is closed.
	    System.out.println (ex.toString());
	    try { if (skt != null) skt.close (); } catch (IOException ex2) {}
	    throw new CommFailure ();
	}
    }

    public void
    register(String url,
	     org.omg.CORBA.Object obj)
        throws com.valrovio.vbroker.WebNaming.InvalidURL,
	       com.valrovio.vbroker.WebNaming.CommFailure,
	       com.valrovio.vbroker.WebNaming.ReqFailure,
	       com.valrovio.vbroker.WebNaming.AlreadyExists
    {
	org.omg.CORBA.Object tmpObj = null;
	// ReqFailure and CommFailure from locate are ignored, so an unreachable or empty URL counts as
	// free; InvalidURL still propagates.
	try {
	    tmpObj = locate (url);
	} catch (ReqFailure ex) {
	} catch (CommFailure ex2) {
	}
	// A non-null reference means the URL already names an object, so nothing is written.
	if (tmpObj != null)
		throw new AlreadyExists ();
	force_register (url, obj);
    }

}
