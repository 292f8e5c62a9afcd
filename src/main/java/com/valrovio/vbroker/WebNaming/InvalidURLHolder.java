/*
 * Holder that carries an InvalidURL through out or inout parameters, with each Streamable method
 * handing off to InvalidURLHelper and its id-only encoding.
 */
package com.valrovio.vbroker.WebNaming;

/** User exception thrown for invalid URL supplied */
public final class InvalidURLHolder
    implements org.omg.CORBA.portable.Streamable
{

    public InvalidURL value;

    public
    InvalidURLHolder()
    {
    }

    public
    InvalidURLHolder(InvalidURL value)
    {
        this.value = value;        
    }

    public void
    _read(org.omg.CORBA.portable.InputStream in) 
    {
        // A wrong repository id on the stream surfaces here as MARSHAL.
        value = InvalidURLHelper.read(in);
    }

    public void
    _write(org.omg.CORBA.portable.OutputStream out) 
    {
        InvalidURLHelper.write(out, value);
    }

    public org.omg.CORBA.TypeCode
    _type()
    {
        return InvalidURLHelper.type();
    }

}
