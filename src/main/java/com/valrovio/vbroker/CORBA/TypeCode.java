/*
 * Abstract ORB type code that adds builder methods, each returning a TypeCode. They cover
 * primitive, struct, estruct, exception, union, enum, alias and interface kinds, plus strings and
 * wstrings, sequences and arrays that take a length. read and write move a type code to and from
 * CORBA streams.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class TypeCode extends org.omg.CORBA.TypeCode {

    public abstract TypeCode init_primitive (TCKind _kind);
    public abstract TypeCode init_struct (String _id, String _name, StructMember[] _members);
    public abstract TypeCode init_estruct (String _id, String _name, org.omg.CORBA.TypeCode discriminator_type, StructMember[] _members);
    public abstract TypeCode init_except (String _id, String _name, StructMember[] _members);
    public abstract TypeCode init_union (String _id, String _name, org.omg.CORBA.TypeCode _discriminator, UnionMember[] _members);
    public abstract TypeCode init_enum (String _id, String _name, String[] _members);
    public abstract TypeCode init_alias (String _id, String _name, org.omg.CORBA.TypeCode _original);
    public abstract TypeCode init_interface (String _id, String _name);
    public abstract TypeCode init_string (int _length);
    public abstract TypeCode init_wstring (int _length);
    public abstract TypeCode init_sequence (org.omg.CORBA.TypeCode _element_type, int _length);
    public abstract TypeCode init_array (org.omg.CORBA.TypeCode _element_type, int _length);

    /**
     * The decoding counterpart of write, returning the TypeCode read from the stream.
     */
    public abstract TypeCode read (InputStream stream); 
    public abstract void write (OutputStream stream);

}
