/*
 * Streamable wrapper that lets an AlreadyExists value travel as an out or inout argument; _read,
 * _write and _type all delegate to AlreadyExistsHelper, so the wire form is the helper's id-only
 * encoding.
 */
package com.valrovio.vbroker.WebNaming;

/** User exception thrown for supplied URL already exists */
public final class AlreadyExistsHolder
    implements org.omg.CORBA.portable.Streamable
{

    public AlreadyExists value;

    public
    AlreadyExistsHolder()
    {
    }

    public
    AlreadyExistsHolder(AlreadyExists value)
    {
        this.value = value;        
    }

    public void
    _read(org.omg.CORBA.portable.InputStream in) 
    {
        // Replaces value with a fresh instance, and a mismatched id raises MARSHAL from the
        // helper.
        value = AlreadyExistsHelper.read(in);
    }

    public void
    _write(org.omg.CORBA.portable.OutputStream out) 
    {
        AlreadyExistsHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode
    _type()
    {
        return AlreadyExistsHelper.type();
    }

}
