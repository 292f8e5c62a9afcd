/*
 * Converts CORBA system exceptions to and from their wire form and builds a readable string for
 * them. A static initializer fills two mirror tables that map each standard repository id, such as
 * IDL:omg.org/CORBA/MARSHAL:1.0, to the Java class name org.omg.CORBA.MARSHAL and back. write
 * sends the id, minor code and completion status. read consumes them in that same order and
 * creates the exception reflectively through its no-argument constructor.
 */
package com.valrovio.vbroker.CORBA;

import java.util.Hashtable;

import org.omg.CORBA.CompletionStatusHelper;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Utility class that performs several operations on SystemExceptions.
 */
class SE {

    /**
     * Looks up by exact runtime class name, so a class not registered in the static initializer,
     * such as a subclass of a standard exception, yields null.
     */
    static String id (SystemException ex) {
        return (String)_javaNameToId.get(ex.getClass().getName());
    }

    static void write (OutputStream stream, SystemException ex) {
        stream.write_string(id(ex));
        stream.write_long(ex.minor);
        stream.write_long(ex.completed.value());
    }

    /**
     * An id missing from the table gives a null class name, which makes Class.forName fail. That
     * failure, like any other reflection error, is rethrown as INTERNAL carrying the cause's
     * message.
     */
    static SystemException read (InputStream stream) {
        String ex_id = stream.read_string();
        String className = (String)_idToJavaName.get(ex_id);
        SystemException ex;
        try {
            ex = (SystemException)Class.forName(className).newInstance();
        } catch (Exception e) {
            throw new INTERNAL(e.getMessage());
        }
        // The minor code must be read before the completion status to match the order write emits
        // them.
        ex.minor = stream.read_long();
        ex.completed = CompletionStatusHelper.read(stream);
        return ex;
    }

    /**
     * The minor field is left out when it is zero and the reason is left out when the message is
     * null, so a bare exception prints only its class and completed value.
     */
    static String toString (SystemException ex) {
        String str = ex.getClass().getName() + "[";
        if (ex.minor != 0) {
            str += "minor=" + ex.minor + ",";
        }
        str += "completed=" + ex.completed;
        if (ex.getMessage() != null) {
           str += ",reason=" + ex.getMessage();
        }
        str += "]";
        return str;
    }

    private static Hashtable _idToJavaName = new Hashtable();
    private static Hashtable _javaNameToId = new Hashtable();

    static {
        addException("BAD_CONTEXT");
        addException("BAD_INV_ORDER");
        addException("BAD_OPERATION");
        addException("BAD_PARAM");
        addException("BAD_TYPECODE");
        addException("COMM_FAILURE");
        addException("DATA_CONVERSION");
        addException("FREE_MEM");
        addException("IMP_LIMIT");
        addException("INITIALIZE");
        addException("INTERNAL");
        addException("INTF_REPOS");
        addException("INV_FLAG");
        addException("INV_IDENT");
        addException("INV_OBJREF");
        addException("MARSHAL");
        addException("NO_IMPLEMENT");
        addException("NO_MEMORY");
        addException("NO_PERMISSION");
        addException("NO_RESOURCES");
        addException("NO_RESPONSE");
        addException("OBJ_ADAPTER");
        addException("OBJECT_NOT_EXIST");
        addException("PERSIST_STORE");
        addException("TRANSIENT");
        addException("UNKNOWN");
    }

    /**
     * Fills both tables from one name so they stay exact inverses; for example BAD_PARAM maps
     * IDL:omg.org/CORBA/BAD_PARAM:1.0 to org.omg.CORBA.BAD_PARAM and back.
     */
    private static void addException (String name) {
        String id = "IDL:omg.org/CORBA/" + name + ":1.0";
        String className = "org.omg.CORBA." + name;
        _idToJavaName.put(id, className);
        _javaNameToId.put(className, id);
    }

}
