/*
 * Stores a CORBA any as a type code plus a Java value. Octet, short, long, their unsigned forms
 * and enum are boxed as Integer, and the 64-bit kinds as Long. Strings, object references, type
 * codes, principals and nested anys are kept as objects, and struct, exception, union, sequence
 * and array values are kept as their marshalled bytes. The typed insert_ methods and
 * type(TypeCode) store through replace, which checks the value class against the kind and unwraps
 * aliases. read_value decodes from a stream and write_value encodes to one, both relying on
 * copy_value to walk constructed types, with union_value choosing a union's member. init must
 * supply an ORB before any method that builds streams or type codes.
 */
package com.valrovio.vbroker.CORBA.dynamic;

import com.valrovio.vbroker.CORBA.GiopOutputStream;
import com.valrovio.vbroker.CORBA.ORB;
import com.valrovio.vbroker.CORBA.OctetSequence;
import com.valrovio.vbroker.CORBA.OrbObject;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.TypeCode;
import org.omg.CORBA.UserException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

/**
 * Extends the standard Any and implements OrbObject, whose init supplies the ORB when the
 * no-argument constructor was used.
 */
public class AnyImpl extends org.omg.CORBA.Any implements OrbObject
{
    /**
     * Decides how _value is read; replace and read_value both unwrap aliases before storing, so
     * after either call this is never a tk_alias code.
     */
    private TypeCode _type;
    /**
     * Java form of the value chosen by _type's kind: a boxed primitive, String, object reference,
     * TypeCode, Principal, nested Any, or a byte[] holding a constructed value's marshalled form.
     * It is null for null and void, and may be null for strings and object references.
     */
    private Object _value;
    /**
     * Source of streams, primitive type codes and nested AnyImpl instances; null until init runs.
     */
    private ORB _orb;

    //default constructor
    public AnyImpl()
    {
    }

    /**
     * Used for scratch and nested anys so they share this any's ORB and start as tk_null.
     */
    private AnyImpl (ORB orb)
    {
   	init (orb, null);
    }

    /**
     * args is ignored; the ORB is stored first because the tk_null type code is fetched from it.
     */
    public void init (ORB orb, Object args[])
    {
   	_orb = orb;
   	_type = _orb.get_primitive_tc(TCKind.tk_null);
    }

    public org.omg.CORBA.portable.OutputStream create_output_stream()
    {
   	return _orb.newGiopOutputStream();
    }

    /**
     * Constructed values are already marshalled, so their bytes are wrapped directly; other kinds
     * are encoded by write_value into a fresh stream that is then turned into an input stream.
     */
    public org.omg.CORBA.portable.InputStream create_input_stream()
    {
   	if(_value instanceof byte[])
	    return _orb.newGiopInputStream((byte[])_value);
   	OutputStream out = _orb.newGiopOutputStream();
   	write_value(out);
   	return out.create_input_stream();
    }

    public TypeCode type()
    {
   	return _type;
    }

    /**
     * Gives the any this type and a zero-like default value for its kind, then stores both through
     * replace so the pair is checked. Kinds without a case here fall into the null value, which
     * replace rejects with BAD_PARAM.
     */
    public void type(TypeCode type)
    {
   	Object value = null;
   	switch(type.kind().value())
   	{
   	default:
   	case TCKind._tk_null:
   	case TCKind._tk_void:
   	    value = null;
   	    break;

   	// The default comes from a scratch any typed with the content type; replace below unwraps the
   	// alias again, so _type ends up as the content type.
   	case TCKind._tk_alias:
   	    try
   	    {
   		AnyImpl any = new AnyImpl(_orb);
   		any.type(type.content_type());
   		value = any._value;
   	    }
   	    catch(org.omg.CORBA.TypeCodePackage.BadKind ex)
   	    {
   		throw new org.omg.CORBA.INTERNAL(ex.toString());
   	    }
   	    break;

   	// Constructed kinds default to an empty byte array, meaning no marshalled members yet.
   	case TCKind._tk_array:
   	case TCKind._tk_struct:
   	case TCKind._tk_except:
   	case TCKind._tk_estruct:
   	case TCKind._tk_sequence:
   	    value = new byte[0];
   	    break;

   	case TCKind._tk_boolean:
   	    value = new Boolean(false);
   	    break;
   	case TCKind._tk_char:
   	case TCKind._tk_wchar:
   	    value = new Character((char)0);
   	    break;
   	case TCKind._tk_octet:
   	case TCKind._tk_short:
   	case TCKind._tk_long:
   	case TCKind._tk_ushort:
   	case TCKind._tk_ulong:
   	case TCKind._tk_enum:
   	    value = new Integer(0);
   	    break;
   	// Object references, strings and wide strings default to null, which replace accepts only for
   	// these kinds and for null and void.
   	case TCKind._tk_objref:
   	    value = null;
   	    break;
   	case TCKind._tk_float:
   	    value = new Float(0.0f);
   	    break;
   	case TCKind._tk_double:
   	    value = new Double(0.0d);
   	    break;
   	case TCKind._tk_string:
   	case TCKind._tk_wstring:
   	    value = null;
   	    break;
   	case TCKind._tk_union:
   	    value = new byte[0];
   	    break;
   	case TCKind._tk_longlong:
   	case TCKind._tk_ulonglong:
   	    value = new Long(0l);
   	    break;
   	case TCKind._tk_TypeCode:
   	    // A type-code any defaults to holding the very type code it was given.
   	    value = type;
   	    break;
   	case TCKind._tk_Principal:
   	    value = _orb.create_Principal(new byte[0]);
   	    break;
   	case TCKind._tk_any:
   	    value = new AnyImpl(_orb);
   	    break;
   	}
   	replace(type, value);
    }

    /**
     * Checks that the value's Java class fits the kind and only then overwrites _type and _value,
     * so a rejected call leaves the any unchanged. Example: a tk_long code with new Long(1) throws
     * BAD_PARAM because tk_long values must be Integer. Returns this.
     */
    private Any replace(TypeCode type, Object value)
    {
   	boolean ok = false;
   	switch(type.kind().value())
   	{
   	// Kinds not listed leave ok false and are rejected below.
   	default:
   	    break;

   	case TCKind._tk_null:
   	case TCKind._tk_void:
   	    ok = true;
   	    break;

   	// Aliases resolve recursively, so the stored type is the first non-alias content type; BadKind
   	// from content_type becomes INTERNAL.
   	case TCKind._tk_alias:
   	    try
   	    {
   		return replace (type.content_type(), value);
   	    }
   	    catch(org.omg.CORBA.TypeCodePackage.BadKind ex)
   	    {
   		throw new org.omg.CORBA.INTERNAL(ex.toString());
   	    }

   	case TCKind._tk_array:
   	case TCKind._tk_struct:
   	case TCKind._tk_except:
   	case TCKind._tk_estruct:
   	case TCKind._tk_sequence:
   	    ok = (value instanceof byte[]);
   	    break;

   	case TCKind._tk_boolean:
   	    ok = (value instanceof Boolean);
   	    break;
   	case TCKind._tk_char:
   	case TCKind._tk_wchar:
   	    ok = (value instanceof Character);
   	    break;
   	case TCKind._tk_octet:
   	case TCKind._tk_short:
   	case TCKind._tk_long:
   	case TCKind._tk_ushort:
   	case TCKind._tk_ulong:
   	case TCKind._tk_enum:
   	    ok = (value instanceof Integer);
   	    break;
   	case TCKind._tk_objref:
   	    // Null passes only here, for strings and for null and void; every other kind needs an
   	    // instance of its listed class.
   	    ok = value == null || (value instanceof org.omg.CORBA.Object);
   	    break;
   	case TCKind._tk_float:
   	    ok = (value instanceof Float);
   	    break;
   	case TCKind._tk_double:
   	    ok = (value instanceof Double);
   	    break;
   	case TCKind._tk_string:
   	case TCKind._tk_wstring:
   	    ok = value == null || (value instanceof String);
   	    break;
   	case TCKind._tk_union:
   	    ok = (value instanceof byte[]);
   	    break;
   	case TCKind._tk_longlong:
   	case TCKind._tk_ulonglong:
   	    ok = (value instanceof Long);
   	    break;
   	case TCKind._tk_TypeCode:
   	    ok = (value instanceof TypeCode);
   	    break;
   	case TCKind._tk_Principal:
   	    ok = (value instanceof org.omg.CORBA.Principal);
   	    break;
   	case TCKind._tk_any:
   	    ok = (value instanceof org.omg.CORBA.Any);
   	    break;
   	}
   	if(!ok)
   	    throw new BAD_PARAM("Type " + type + " incompatible with value " + value);
	_type = type;
	_value = value;
	return this;
    }

    /**
     * Precondition: in is positioned just after the discriminator. If no label equals disc, the
     * member at default_index is read; a union with no default then has no member, and a tk_null
     * any is returned.
     */
    private AnyImpl union_value(TypeCode type, Any disc, InputStream in)
	throws UserException
    {
	int nm = type.member_count();
	TypeCode t = null;
	// The first member whose label equals the discriminator wins; equal also compares type codes,
	// so a label matches only if its type equals the discriminator's.
	for(int i = 0; i < nm; i++)
	    if(disc.equal(type.member_label(i)))
	    {
		t = type.member_type(i);
		break;
	    }
	if(t == null && type.default_index() >= 0)
	    t = type.member_type(type.default_index());
	// Starts as tk_null; when no member type was chosen, nothing is read from in.
	AnyImpl member = new AnyImpl(_orb);
	if(t != null)
	    member.read_value (in, t);
	return member;
    }
	
    /**
     * Moves one value of the given type from in to out item by item, recursing into members and
     * elements, so both streams end right after that value. read_value uses it to capture
     * constructed values as bytes and write_value to replay those bytes onto another stream.
     * BadKind and Bounds from TypeCode accessors are rethrown as INTERNAL; an unsupported kind
     * raises MARSHAL.
     */
    private void copy_value(InputStream in, OutputStream out, TypeCode type)
    {
	try
	{
	    TCKind kind = type.kind();
	    switch(kind.value())
	    {
	    case TCKind._tk_null:
	    case TCKind._tk_void:
	        break;
	    case TCKind._tk_short:
		out.write_short (in.read_short());
		break;
	    case TCKind._tk_long:
		out.write_long (in.read_long());
		break;
	    case TCKind._tk_ushort:
		out.write_ushort (in.read_ushort());
		break;
	    case TCKind._tk_ulong:
	    case TCKind._tk_enum:
		out.write_ulong(in.read_ulong());
		break;
	    case TCKind._tk_float:
		out.write_float(in.read_float());
		break;
	    case TCKind._tk_double:
		out.write_double(in.read_double());
		break;
	    case TCKind._tk_boolean:
		out.write_boolean(in.read_boolean());
		break;
	    case TCKind._tk_char:
		out.write_char(in.read_char());
		break;
	    case TCKind._tk_wchar:
		out.write_wchar(in.read_wchar());
		break;
	    case TCKind._tk_octet:
		out.write_octet(in.read_octet());
		break;
	    case TCKind._tk_longlong:
		out.write_longlong(in.read_longlong());
		break;
	    case TCKind._tk_ulonglong:
		out.write_ulonglong(in.read_ulonglong());
		break;
	    case TCKind._tk_any:
		out.write_any(in.read_any());
		break;
	    case TCKind._tk_TypeCode:
		out.write_TypeCode(in.read_TypeCode());
		break;
	    case TCKind._tk_Principal:
		out.write_Principal(in.read_Principal());
		break;
	    case TCKind._tk_objref:
		out.write_Object(in.read_Object());
		break;
	    case TCKind._tk_struct:
	    case TCKind._tk_except:
	    case TCKind._tk_estruct:
		// The if covers only the repository id string that precedes an exception's members; the
		// member loop in the block below runs for struct, exception and estruct alike.
		if(kind == TCKind.tk_except)
		    out.write_string(in.read_string());
	    {
		int nm = type.member_count();
		for(int i = 0; i < nm; i++)
		    copy_value(in, out, type.member_type(i));
	    }
		break;
	    case TCKind._tk_sequence:
	    case TCKind._tk_array:
	    {
		int length;
		// An array's length comes from its type code and is not on the wire; a sequence carries
		// its length first, which is copied too. Example: a sequence<short> of 3 copies the long 3
		// and then three shorts.
		if(kind == TCKind.tk_array)
		    length = type.length();
		else
		{
		    length = in.read_long();
		    out.write_long(length);
		}
		TypeCode element = type.content_type();
		for(int i = 0; i < length; i++)
		    copy_value(in, out, element);
	    }
	        break;
	    case TCKind._tk_union:
	    {
		// The discriminator is decoded into an any so union_value can match it against the labels;
		// it is written before the member to keep wire order.
		AnyImpl disc = new AnyImpl(_orb);
		disc.read_value(in, type.discriminator_type());
		disc.write_value(out);
		AnyImpl member = union_value(type, disc, in);
		member.write_value(out);
	    }
	       break;
	    case TCKind._tk_string:
		out.write_string(in.read_string());
		break;
	    case TCKind._tk_wstring:
		out.write_wstring(in.read_wstring());
		break;
	    case TCKind._tk_alias:
		copy_value(in, out, type.content_type());
		break;
	    default:
		throw new MARSHAL ("Illegal type: "+type);
	    }
	}
	catch(UserException ex)
	{
	    throw new org.omg.CORBA.INTERNAL(ex.toString());
	}
    }

    /**
     * Decodes one value of the given type from in and stores it with that type. Integer kinds
     * narrower than 64 bits are boxed from the stream's signed reads, so an unsigned short 65535
     * becomes Integer -1 and an octet 0xFF becomes -1; write_value narrows them back, so the bits
     * round-trip.
     */
    public void read_value(InputStream in, TypeCode type)
    {
	// Set before decoding; for an alias the recursive call below overwrites it with the content
	// type.
	_type = type;
	switch(_type.kind().value())
	{
	case TCKind._tk_null:
	case TCKind._tk_void:
	    break;
	case TCKind._tk_short:
	    _value = new Integer(in.read_short());
	    break;
	case TCKind._tk_long:
	    _value = new Integer(in.read_long());
	    break;
	case TCKind._tk_ushort:
	    _value = new Integer(in.read_ushort());
	    break;
	case TCKind._tk_ulong:
	case TCKind._tk_enum:
	    _value = new Integer(in.read_ulong());
	    break;
	case TCKind._tk_float:
	    _value = new Float(in.read_float());
	    break;
	case TCKind._tk_double:
	    _value = new Double(in.read_double());
	    break;
	case TCKind._tk_boolean:
	    _value = new Boolean(in.read_boolean());
	    break;
	case TCKind._tk_char:
	    _value = new Character(in.read_char());
	    break;
	case TCKind._tk_wchar:
	    _value = new Character(in.read_wchar());
	    break;
	case TCKind._tk_octet:
	    _value = new Integer(in.read_octet());
	    break;
	case TCKind._tk_longlong:
	    _value = new Long(in.read_longlong());
	    break;
	case TCKind._tk_ulonglong:
	    _value = new Long(in.read_ulonglong());
	    break;
	case TCKind._tk_any:
	    _value = in.read_any();
	    break;
	case TCKind._tk_TypeCode:
	    _value = in.read_TypeCode();
	    break;
	case TCKind._tk_Principal:
	    _value = in.read_Principal();
	    break;
	case TCKind._tk_objref:
	    _value = in.read_Object();
	    break;
	case TCKind._tk_struct:
	case TCKind._tk_except:
	case TCKind._tk_union:
	case TCKind._tk_estruct:
	case TCKind._tk_sequence:
	case TCKind._tk_array:
	{
	    // constructed values are kept in their marshalled form
	    GiopOutputStream out = _orb.newGiopOutputStream();
	    // copy_value walks the type so exactly this value's bytes are taken from in and nothing
	    // more.
	    copy_value(in, out, _type);
	    _value = out.toByteArray();
	}
	    break;
	case TCKind._tk_string:
	    _value = in.read_string();
	    break;
	case TCKind._tk_wstring:
	    _value = in.read_wstring();
	    break;
	case TCKind._tk_alias:
	    try
	    {
		read_value(in, _type.content_type());
	    }
	    catch(org.omg.CORBA.TypeCodePackage.BadKind ex)
	    {
		throw new org.omg.CORBA.INTERNAL(ex.toString());
	    }
	    break;
	default:
	    throw new MARSHAL ("Illegal type: "+_type);
	}
    }

    /**
     * Encodes the stored value with the write call matching _type's kind. Unsigned kinds use the
     * signed writers of the same width, which emit the same bits. Any kind not listed, including
     * tk_alias, raises INTERNAL.
     */
    public void write_value(OutputStream out)
    {
	switch(_type.kind().value())
	{
	case TCKind._tk_null:
	case TCKind._tk_void:
	    break;
	case TCKind._tk_short:
	case TCKind._tk_ushort:
	    out.write_short(((Integer)_value).shortValue());
	    break;
	case TCKind._tk_long:
	case TCKind._tk_ulong:
	case TCKind._tk_enum:
	    out.write_long(((Integer)_value).intValue());
	    break;
	case TCKind._tk_float:
	    out.write_float(((Float)_value).floatValue());
	    break;
	case TCKind._tk_double:
	    out.write_double(((Double)_value).doubleValue());
	    break;
	case TCKind._tk_boolean:
	    out.write_boolean(((Boolean)_value).booleanValue());
	    break;
	case TCKind._tk_char:
	    out.write_char(((Character)_value).charValue());
	    break;
	case TCKind._tk_wchar:
	    out.write_wchar(((Character)_value).charValue());
	    break;
	case TCKind._tk_octet:
	    out.write_octet((byte)((Integer)_value).intValue());
	    break;
	case TCKind._tk_longlong:
	case TCKind._tk_ulonglong:
	    out.write_longlong(((Long)_value).longValue());
	    break;
	case TCKind._tk_any:
	    out.write_any(((Any)_value));
	    break;
	case TCKind._tk_TypeCode:
	    out.write_TypeCode((TypeCode)_value);
	    break;
	case TCKind._tk_Principal:
	    out.write_Principal((org.omg.CORBA.Principal)_value);
	    break;
	case TCKind._tk_objref:
	    out.write_Object(((org.omg.CORBA.Object)_value));
	    break;
	case TCKind._tk_struct:
	case TCKind._tk_except:
	case TCKind._tk_union:
	case TCKind._tk_estruct:
	case TCKind._tk_sequence:
	case TCKind._tk_array:
	    // The stored bytes are read back member by member through copy_value, so each piece is
	    // written again through out rather than copied as a raw block.
	    InputStream in = _orb.newGiopInputStream((byte[])_value);
	    copy_value(in, out, _type);
	    break;
	case TCKind._tk_string:
	    out.write_string((String)_value);
	    break;
	case TCKind._tk_wstring:
	    out.write_wstring((String)_value);
	    break;
	default:
	    throw new INTERNAL();
	}
    }

    /**
     * Compares type codes first, then values by kind: boxed primitives and strings by equals,
     * object references by _is_equivalent, nested anys and type codes by their own equal, and
     * constructed kinds byte by byte over their marshalled form. Two null values of the same type
     * are equal; a null on one side only is not.
     */
    public boolean equal(org.omg.CORBA.Any _any)
    {
   	if (this == _any)
   	    return true;
   	if (_any == null)
   	    return false;
   	if (!_type.equal(_any.type()))
   	    return false;

   	// The argument must be an AnyImpl; otherwise this cast throws ClassCastException.
   	Object value2 = ((AnyImpl)_any)._value;
   	if (_value == value2)
   	    return true;
   	if (_value == null || value2 == null)
   	    return false;

   	switch (_type.kind().value())
   	{
   	case TCKind._tk_null:
   	case TCKind._tk_void:
   	    return true;

   	case TCKind._tk_float:
   	case TCKind._tk_double:
   	case TCKind._tk_boolean:
   	case TCKind._tk_char:
   	case TCKind._tk_wchar:
   	case TCKind._tk_octet:
   	case TCKind._tk_short:
   	case TCKind._tk_long:
   	case TCKind._tk_ushort:
   	case TCKind._tk_ulong:
   	case TCKind._tk_enum:
   	case TCKind._tk_longlong:
   	case TCKind._tk_ulonglong:
   	case TCKind._tk_string:
   	case TCKind._tk_wstring:
   	    return _value.equals(value2);

   	case TCKind._tk_objref:
   	    org.omg.CORBA.Object objref1 = extract_Object();
   	    org.omg.CORBA.Object objref2 = _any.extract_Object();
   	    return objref1._is_equivalent(objref2);

   	case TCKind._tk_TypeCode:
   	    TypeCode tc1 = extract_TypeCode();
   	    TypeCode tc2 = _any.extract_TypeCode();
   	    return tc1.equal(tc2);

   	case TCKind._tk_any:
   	    Any a1 = extract_any();
   	    Any a2 = _any.extract_any();
   	    return a1.equal(a2);

   	case TCKind._tk_Principal:
   	    org.omg.CORBA.Principal p1 = extract_Principal();
   	    org.omg.CORBA.Principal p2 = _any.extract_Principal();
   	    return p1.equals(p2);

   	case TCKind._tk_struct:
   	case TCKind._tk_except:
   	case TCKind._tk_union:
   	case TCKind._tk_estruct:
   	case TCKind._tk_sequence:
   	case TCKind._tk_array:
   	{
   	    if (!type().equal(_any.type()))
   		return false;
   	    byte[] l1 = (byte[]) _value;
   	    byte[] l2 = (byte[]) value2;
   	    if (l1.length != l2.length)
   		return false;

   	    for (int i = 0; i < l1.length; i++)
   		if (l1[i] != l2[i])
   		    return false;
   	    return true;
   	}
   	default:
   	    throw new INTERNAL();
   	}
    }

    /**
     * Used by the typed extract_ methods: the stored kind must match exactly or BAD_PARAM is
     * thrown, and the raw stored value is returned for the caller to unbox.
     */
    private Object check (TCKind kind)
   	throws BAD_PARAM    	
    {
   	if (_type.kind() != kind)
   	    throw new BAD_PARAM("Type code mismatch: "+_type+" != "+
   				_orb.get_primitive_tc(kind));
   	return _value;
    }

    /**
     * Round-trips the streamable through a scratch stream: _write marshals it and read_value
     * decodes the bytes under s._type(), so the any holds a decoded copy, with constructed types
     * as bytes, not the streamable itself.
     */
    public void insert_Streamable(Streamable s)
    {
   	OutputStream os = create_output_stream();
   	s._write(os);
   	read_value (os.create_input_stream(), s._type());
    }

    public short extract_short ()
   	throws BAD_PARAM
    {
   	return ((Integer)check(TCKind.tk_short)).shortValue();
    }

    public void insert_short(short s)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_short), new Integer(s));
    }

    public int extract_long ()
   	throws BAD_PARAM
    {
   	return ((Integer)check(TCKind.tk_long)).intValue();
    }

    public void insert_long(int i)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_long), new Integer(i));
    }

    public long extract_longlong ()
   	throws BAD_PARAM
    {
   	return ((Long)check(TCKind.tk_longlong)).longValue();
    }

    public void insert_longlong(long l)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_longlong), new Long(l));
    }

    /**
     * Unsigned short is stored as an Integer built from the caller's short, so the same 16 bits
     * come back; no range check is made.
     */
    public short extract_ushort ()
   	throws BAD_PARAM
    {
   	return ((Integer)check(TCKind.tk_ushort)).shortValue();
    }

    public void insert_ushort(short s)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_ushort), new Integer(s));
    }

    public int extract_ulong ()
   	throws BAD_PARAM
    {
   	return ((Integer)check(TCKind.tk_ulong)).intValue();
    }

    public void insert_ulong(int i)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_ulong), new Integer(i));
    }

    public long extract_ulonglong ()
   	throws BAD_PARAM
    {
   	return ((Long)check(TCKind.tk_ulonglong)).longValue();
    }

    public void insert_ulonglong(long l)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_ulonglong), new Long(l));
    }

    public float extract_float ()
   	throws BAD_PARAM
    {
   	return ((Float)check(TCKind.tk_float)).floatValue();
    }

    public void insert_float(float f)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_float), new Float(f));
    }

    public double extract_double ()
   	throws BAD_PARAM
    {
   	return ((Double)check(TCKind.tk_double)).doubleValue();
    }

    public void insert_double(double d)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_double), new Double(d));
    }

    public boolean extract_boolean ()
   	throws BAD_PARAM
    {
   	return ((Boolean)check(TCKind.tk_boolean)).booleanValue();
    }

    public void insert_boolean(boolean b)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_boolean), new Boolean(b));
    }

    public char extract_char ()
   	throws BAD_PARAM
    {
   	return ((Character)check(TCKind.tk_char)).charValue();
    }

    public void insert_char(char c)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_char), new Character(c));
    }

    public char extract_wchar ()
   	throws BAD_PARAM
    {
   	return ((Character)check(TCKind.tk_wchar)).charValue();
    }

    public void insert_wchar(char b)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_wchar), new Character(b));
    }

    /**
     * Narrows back to byte, undoing the sign extension from boxing; a stored -1 returns the octet
     * 0xFF.
     */
    public byte extract_octet ()
   	throws BAD_PARAM
    {
   	return (byte)((Integer)check(TCKind.tk_octet)).intValue();
    }

    public void insert_octet(byte b)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_octet), new Integer(b));
    }

    /**
     * Compares the full type code, not just the kind, because an enum's kind alone does not say
     * which enum it is; a differing code raises BAD_PARAM.
     */
    public int extract_enum (org.omg.CORBA.TypeCode tc)
   	throws BAD_PARAM
    {
   	if (!_type.equal(tc))
   	    throw new BAD_PARAM("Type code mismatch: "+_type+" != "+tc);
   	return ((Integer)_value).intValue();
    }

    /**
     * replace checks only that tc's kind stores an Integer; l is stored as given.
     */
    public void insert_enum (int l, org.omg.CORBA.TypeCode tc)
    {
   	replace (tc, new Integer(l));
    }

    public org.omg.CORBA.Any extract_any ()
   	throws org.omg.CORBA.BAD_PARAM
    {
   	return (Any)check(TCKind.tk_any);
    }

    /**
     * A null argument is rejected by replace with BAD_PARAM, since tk_any accepts only Any
     * instances.
     */
    public void insert_any (org.omg.CORBA.Any a)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_any), a);
    }

    public org.omg.CORBA.TypeCode extract_TypeCode ()
   	throws org.omg.CORBA.BAD_PARAM
    {
   	return (TypeCode)check(TCKind.tk_TypeCode);
    }

    public void insert_TypeCode (org.omg.CORBA.TypeCode tc)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_TypeCode), tc);
    }

    public org.omg.CORBA.Principal extract_Principal ()
   	throws org.omg.CORBA.BAD_PARAM
    {
   	return (org.omg.CORBA.Principal)check(TCKind.tk_Principal);
    }

    public void insert_Principal (org.omg.CORBA.Principal p)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_Principal), p);
    }

    public org.omg.CORBA.Object extract_Object ()
   	throws org.omg.CORBA.BAD_PARAM
    {
   	return (org.omg.CORBA.Object)check(TCKind.tk_objref);
    }

    /**
     * Uses the primitive objref type code; a null reference is accepted.
     */
    public void insert_Object (org.omg.CORBA.Object obj)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_objref), obj);
    }

    /**
     * Only a code whose kind is tk_objref passes, so an alias of an objref is rejected here
     * although replace would unwrap it.
     */
    public void insert_Object (org.omg.CORBA.Object obj,
   	org.omg.CORBA.TypeCode type)
    {
   	if (type.kind() != TCKind.tk_objref)
   	    throw new BAD_PARAM("Type "+type+" must be an objref");
   	replace(type, obj);
    }

    public String extract_string ()
   	throws org.omg.CORBA.BAD_PARAM
    {
   	return (String)check(TCKind.tk_string);
    }

    /**
     * A null string is accepted and stored as null.
     */
    public void insert_string (String s)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_string), s);
    }

    public String extract_wstring ()
   	throws org.omg.CORBA.BAD_PARAM
    {
   	return (String)check(TCKind.tk_wstring);
    }

    public void insert_wstring (String ws)
    {
   	replace(_orb.get_primitive_tc(TCKind.tk_wstring), ws);
    }

    /**
     * Value types are not supported; all three value methods throw NO_IMPLEMENT.
     */
    public java.io.Serializable extract_Value ()
    {
   	throw new org.omg.CORBA.NO_IMPLEMENT();
    }

    public void insert_Value (java.io.Serializable v)
    {
   	throw new org.omg.CORBA.NO_IMPLEMENT();
    }

    public void insert_Value (java.io.Serializable v, TypeCode t)
    {
   	throw new org.omg.CORBA.NO_IMPLEMENT();
    }

   		
    /**
     * Builds readable text by kind: numbers plainly, booleans as TRUE or FALSE, chars in single
     * quotes, strings in double quotes, enums by member name. Constructed values are written out
     * and read back member by member into nested anys, whose own toString is used. A UserException
     * from a TypeCode accessor is appended as <<<...>>> after the text built so far instead of
     * being thrown.
     */
    public String toString ()
    {
	String s = "";
	try
	{
	    TCKind kind = _type.kind ();
	    switch(kind.value())
	    {
	    case TCKind._tk_null:
	    case TCKind._tk_void:
		s += _type;
		break;
	    case TCKind._tk_short:
	    case TCKind._tk_long:
	    case TCKind._tk_ushort:
	    case TCKind._tk_ulong:
	    case TCKind._tk_octet:
		s += ((Integer)_value).intValue();
		break;
	    case TCKind._tk_boolean:
		s += extract_boolean() ? "TRUE" : "FALSE";
		break;
	    case TCKind._tk_char:
	    case TCKind._tk_wchar:
	    {
		char c;
		if(kind == TCKind.tk_char)
		    c = extract_char();
		else
		    c = extract_wchar();
		// Printable ASCII is shown as is; any other char becomes an octal escape.
		if(c >= 0x20 && c <= 0x7e)
		    s += "'" + c + "'";
		else
		{
		    // octal escape without leading zeros
		    int oct = c;
		    String octstr = "\\";
		    boolean st = false;
		    // Takes 3-bit groups from bit 15 down, skipping leading zero groups but always
		    // emitting the last one. Example: c=10 gives groups 1 and 2, so the result is '\12';
		    // c=0 gives '\0'.
		    for (int shift=15; shift >= 0; shift -= 3)
		    {
			int digit = ((oct >> shift) & 0x7);
			if (st || digit != 0 || shift == 0)
			{
			    octstr += digit;
			    st = true;
			}
		    }
		    s += "'" + octstr + "'";
		}
		}
		break;
	    case TCKind._tk_string:
		s += "\"" + extract_string() + "\"";
	    	break;
	    case TCKind._tk_wstring:
		s += "\"" + extract_wstring() + "\"";
		break;
	    case TCKind._tk_enum:
		s += _type.member_name(((Integer)_value).intValue());
		break;
	    case TCKind._tk_float:
	    case TCKind._tk_double:
	    {
	    	String dstr = null;
	    	if (kind == TCKind.tk_float)
	    	    dstr = String.valueOf(extract_float());
	    	else if (kind == TCKind.tk_double)
	    	    dstr = String.valueOf(extract_double());
	    	// Appends .0 when the text has no point and no exponent, so the number reads as
	    	// floating point.
	    	if (dstr.indexOf('.') == -1 && dstr.indexOf('e') == -1 && dstr.indexOf('E') == -1)
		    dstr += ".0";
		s += dstr;
   	    }
		break;

	    case TCKind._tk_struct:
	    case TCKind._tk_except:
	    case TCKind._tk_estruct:
		// The struct is written out and read back so each member can be decoded in order; an
		// exception's repository id is read first and dropped.
		OutputStream out = _orb.create_output_stream();
		write_value(out);
		InputStream in = out.create_input_stream();
		if(kind == TCKind.tk_except)
		    in.read_string();
		if(kind == TCKind.tk_struct)
		    s += "struct ";
		else if(kind == TCKind.tk_estruct)
		    s += "estruct ";
		else
		    s += "exception ";
		s += _type.name() + "{";
		int nm = _type.member_count();
		// One any is reused for all members; read_value replaces its type and value each time.
		AnyImpl member = new AnyImpl(_orb);
		for(int i = 0; i < nm; i++)
		{
		    TypeCode type = _type.member_type(i);
		    member.read_value(in, type);
		    s += type+" "+_type.member_name(i)+"="+member+";";
		}
		s += "}";
		break;
	    case TCKind._tk_union:
		// The union is re-read the same way: discriminator first, then union_value picks and
		// decodes the member shown.
		out = _orb.create_output_stream();
		write_value(out);
		in = out.create_input_stream();
		AnyImpl disc = new AnyImpl(_orb);
		disc.read_value(in, _type.discriminator_type());
		member = union_value(_type, disc, in);
		s += "union "+_type.name()+"{"+member.type()+" "+member+"}";
		break;

	    case TCKind._tk_array:
	    case TCKind._tk_sequence:
	    {
		out = _orb.create_output_stream();
		write_value(out);
		in = out.create_input_stream();
		boolean sequence = kind == TCKind.tk_sequence;
		TypeCode type = _type.content_type();
		int ne;
		if(sequence)
		{
		    // Octet sequences are passed to OctetSequence, which reads from in and formats them
		    // itself; the break leaves the switch, so no braces are added.
		    if (type.kind() == TCKind.tk_octet)
		    {
			OctetSequence octseq = new OctetSequence (in);
			s += octseq.toString ();
			break;
		    }
		    ne = in.read_long();
		}
		else
		    ne = _type.length();

		s += "{";
		member = new AnyImpl(_orb);
		for(int i = 0; i < ne; i++)
		{
		    // The separator is empty for the last element, so three elements print as {a,b,c} with
		    // no trailing comma.
		    String sep = (i == ne-1) ? "" : ",";
		    member.read_value(in, type);
		    s += member+sep;
		}
		s += "}";
	    }
		break;
	    default:
		// Kinds without a case, such as object references, type codes, nested anys and principals,
		// use their own string conversion.
		s += _value;
		break;
	    }
	}
	catch(UserException ex)
	{
	    s += "<<<"+ex+">>>";
	}
	return s;
    }

    /**
     * Any-typed arguments go to equal; anything else, including null, is unequal.
     */
    public boolean equals(Object a)
    {
   	if (a instanceof org.omg.CORBA.Any)
   	    return this.equal((org.omg.CORBA.Any)a);
   	else
   	    return false;
    }

    /**
     * An any with a null value hashes to -1. Constructed values hash by their bytes and type codes
     * by their kind, as equal compares them. Otherwise the hash is the stored value's own hashCode.
     */
    public int hashCode()
    {
   	if (_value == null)
   	    return -1;
   	else if (_value instanceof byte[])
   	    return java.util.Arrays.hashCode ((byte[]) _value);
   	else if (_value instanceof TypeCode)
   	    return ((TypeCode) _value).kind ().value ();
   	else
   	    return _value.hashCode ();
    }
}
