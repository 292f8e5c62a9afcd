/*
 * Converts the memberless InvalidURL exception to and from streams and Anys. Its whole encoding is
 * the repository id, which read compares against id() before it creates an instance. type() builds
 * an exception TypeCode with no members on its first call and returns the cached one after that.
 * insert and extract both rely on that TypeCode to tag and check the Any.
 */
package com.valrovio.vbroker.WebNaming;

//
// IDL:valrovio.com/WebNaming/InvalidURL:1.0
//
/** User exception thrown for invalid URL supplied */
public abstract class InvalidURLHelper
{
    private static org.omg.CORBA.TypeCode _type;

    public static InvalidURL
    read(org.omg.CORBA.portable.InputStream in)
    {
        String id = in.read_string();
        if (!id.equals(id()))
        {
            throw new org.omg.CORBA.MARSHAL("Mismached repository id");
        }
        return new InvalidURL();
    }

    public static void
    write(org.omg.CORBA.portable.OutputStream out, 
	  InvalidURL value)
    {
        out.write_string(id());
    }

    public static void
    insert(org.omg.CORBA.Any any, 
	   InvalidURL value)
    {
        org.omg.CORBA.portable.OutputStream out 
	    = any.create_output_stream();
        write(out, value);
        // The Any takes the bytes through an input stream over what was just written, paired with
        // the cached TypeCode.
        any.read_value(out.create_input_stream(), type());
    }

    public static InvalidURL
    extract(org.omg.CORBA.Any any)
    {
        // An Any of any other type raises BAD_TYPECODE before reading begins.
        if (!any.type().equal(type()))
        {
            throw new org.omg.CORBA.BAD_TYPECODE();
        }
        return read(any.create_input_stream());
    }

    public static org.omg.CORBA.TypeCode
    type()
    {
        if (_type == null)
        {
            org.omg.CORBA.StructMember _members[] 
		= new org.omg.CORBA.StructMember [0];
            org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
            _type = orb.create_exception_tc(id(),
				"InvalidURL",
				_members);
        }
        return _type;
    }

    public static String
    id()
    {
        return "IDL:valrovio.com/WebNaming/InvalidURL:1.0";
    }

}
