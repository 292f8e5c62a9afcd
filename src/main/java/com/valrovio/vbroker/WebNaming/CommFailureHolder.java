/*
 * Streamable holder for a CommFailure out or inout argument that forwards reading, writing and
 * type lookup to CommFailureHelper, so its encoding is always the repository id alone.
 */
package com.valrovio.vbroker.WebNaming;

/** User exception on failure to connect to Web Server */
public final class CommFailureHolder
    implements org.omg.CORBA.portable.Streamable
{

    public CommFailure value;

    public
    CommFailureHolder()
    {
    }

    public
    CommFailureHolder(CommFailure value)
    {
        this.value = value;        
    }

    public void
    _read(org.omg.CORBA.portable.InputStream in) 
    {
        // read returns a new object, so any previous value is dropped.
        value = CommFailureHelper.read(in);
    }

    public void
    _write(org.omg.CORBA.portable.OutputStream out) 
    {
        CommFailureHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode
    _type()
    {
        return CommFailureHelper.type();
    }

}
