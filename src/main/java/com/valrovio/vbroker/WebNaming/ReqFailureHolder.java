/*
 * Streamable carrier for a ReqFailure out or inout argument; each method relies on
 * ReqFailureHelper, so the id-only encoding stays the same everywhere.
 */
package com.valrovio.vbroker.WebNaming;

/** User exception for server failures */
public final class ReqFailureHolder
    implements org.omg.CORBA.portable.Streamable
{

    public ReqFailure value;

    public
    ReqFailureHolder()
    {
    }

    public
    ReqFailureHolder(ReqFailure value)
    {
        this.value = value;        
    }

    public void
    _read(org.omg.CORBA.portable.InputStream in) 
    {
        // The helper's id check can throw MARSHAL here.
        value = ReqFailureHelper.read(in);
    }

    public void
    _write(org.omg.CORBA.portable.OutputStream out) 
    {
        ReqFailureHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode
    _type()
    {
        return ReqFailureHelper.type();
    }

}
