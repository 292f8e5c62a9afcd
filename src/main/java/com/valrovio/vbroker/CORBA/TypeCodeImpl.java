/*
 * Describes an IDL type as a kind plus optional parameters: ids, member lists, labels,
 * discriminator, bound and content type. One of the init methods fills these in and returns this,
 * and accessors raise BadKind when their parameter was never set. write marshals the description
 * in CDR, putting the parameters of complex kinds in an encapsulation, and read fills this
 * instance from the same layout, so a written TypeCode reads back with the same fields. equal
 * compares those fields, recursing into member types and labels.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.Any;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * The ORB's TypeCode. A parameter that a kind lacks stays null, so its accessor raises BadKind.
 */
class TypeCodeImpl extends TypeCode {

    /**
     * Keyword text indexed by TCKind value, so index 3 gives long; entries are null for kinds that
     * are printed from their name instead.
     */
    private static final String[] _keywords = {
        "null", "void", "short", "long", "unsigned short", "unsigned long", "float", "double",
        "boolean", "char", "octet", "any", "TypeCode", "Principal", null, null, null, null,
        "string", null, null, null, null, "long long", "unsigned long long", "long double",
        "wchar", "wstring", "fixed"
    };

    private ORB _orb;
    private TCKind _kind;
    private String _id;
    private String _name;
    private String[] _memberNames;
    private org.omg.CORBA.TypeCode[] _memberTypes;
    private Any[] _labels;
    private org.omg.CORBA.TypeCode _discriminator;
    /**
     * -1 means there is no default member; only init_union changes it, to the index of the
     * octet-labelled member.
     */
    private int _defaultIndex = -1;
    /**
     * Bound of a string, wstring, sequence or array; toString prints 0 as unbounded.
     */
    private int _length;
    private org.omg.CORBA.TypeCode _content;

    TypeCodeImpl (ORB orb) {
        _orb = orb;
    }

    public TypeCode init_primitive (TCKind _kind) {
        this._kind = _kind;
        return this;
    }

    private TypeCode init_named (TCKind kind, String id, String name) {
        _kind = kind;
        _id = id;
        _name = name;
        return this;
    }

    private TypeCode init_members (TCKind kind, String id, String name, StructMember[] members) {
        // Member names and types are copied into parallel arrays; the StructMember array itself is
        // not kept.
        _memberNames = new String[members.length];
        _memberTypes = new org.omg.CORBA.TypeCode[members.length];
        for (int i = 0; i < members.length; i++) {
            _memberNames[i] = members[i].name;
            _memberTypes[i] = members[i].type;
        }
        return init_named(kind, id, name);
    }

    public TypeCode init_struct (String _id, String _name, StructMember[] _members) {
        return init_members(TCKind.tk_struct, _id, _name, _members);
    }

    public TypeCode init_estruct (String _id, String _name, org.omg.CORBA.TypeCode discriminator_type, StructMember[] _members) {
        _discriminator = discriminator_type;
        return init_members(TCKind.tk_estruct, _id, _name, _members);
    }

    public TypeCode init_except (String _id, String _name, StructMember[] _members) {
        return init_members(TCKind.tk_except, _id, _name, _members);
    }

    /**
     * The member labelled with an octet is the default member.
     */
    public TypeCode init_union (String _id, String _name, org.omg.CORBA.TypeCode _discriminator, UnionMember[] _members) {
        this._discriminator = _discriminator;
        _memberNames = new String[_members.length];
        _memberTypes = new org.omg.CORBA.TypeCode[_members.length];
        _labels = new Any[_members.length];
        for (int i = 0; i < _members.length; i++) {
            _memberNames[i] = _members[i].name;
            _memberTypes[i] = _members[i].type;
            _labels[i] = _members[i].label;
            // An octet label marks the default member, and read inserts such a label at the
            // default index, so the default survives a write and read. If several labels are
            // octets, the last one wins.
            if (_labels[i].type().kind() == TCKind.tk_octet)
                _defaultIndex = i;
        }
        return init_named(TCKind.tk_union, _id, _name);
    }

    public TypeCode init_enum (String _id, String _name, String[] _members) {
        // Enums keep only names, so member_type on an enum raises BadKind.
        _memberNames = _members;
        return init_named(TCKind.tk_enum, _id, _name);
    }

    public TypeCode init_alias (String _id, String _name, org.omg.CORBA.TypeCode _original) {
        _content = _original;
        return init_named(TCKind.tk_alias, _id, _name);
    }

    public TypeCode init_interface (String _id, String _name) {
        return init_named(TCKind.tk_objref, _id, _name);
    }

    public TypeCode init_string (int _length) {
        this._length = _length;
        return init_primitive(TCKind.tk_string);
    }

    public TypeCode init_wstring (int _length) {
        this._length = _length;
        return init_primitive(TCKind.tk_wstring);
    }

    public TypeCode init_sequence (org.omg.CORBA.TypeCode _element_type, int _length) {
        _content = _element_type;
        this._length = _length;
        return init_primitive(TCKind.tk_sequence);
    }

    public TypeCode init_array (org.omg.CORBA.TypeCode _element_type, int _length) {
        _content = _element_type;
        this._length = _length;
        return init_primitive(TCKind.tk_array);
    }

    private static void check (Object param) throws BadKind {
        if (param == null)
            throw new BadKind();
    }

    /**
     * Raises BadKind first when the array is missing, then Bounds for an index outside 0 to length
     * - 1.
     */
    private static void check (Object[] params, int index) throws BadKind, Bounds {
        check(params);
        if (index < 0 || index >= params.length)
            throw new Bounds();
    }

    public TCKind kind () {
        return _kind;
    }

    public String id () throws BadKind {
        check(_id);
        return _id;
    }

    public String name () throws BadKind {
        check(_id);
        return _name;
    }

    public int member_count () throws BadKind {
        check(_memberNames);
        return _memberNames.length;
    }

    public String member_name (int index) throws BadKind, Bounds {
        check(_memberNames, index);
        return _memberNames[index];
    }

    public org.omg.CORBA.TypeCode member_type (int index) throws BadKind, Bounds {
        check(_memberTypes, index);
        return _memberTypes[index];
    }

    public Any member_label (int index) throws BadKind, Bounds {
        check(_labels, index);
        return _labels[index];
    }

    public org.omg.CORBA.TypeCode discriminator_type () throws BadKind {
        check(_discriminator);
        return _discriminator;
    }

    public int default_index () throws BadKind {
        // Only unions set labels, so any other kind raises BadKind rather than returning -1.
        check(_labels);
        return _defaultIndex;
    }

    public int length () throws BadKind {
        // Tests _kind rather than _length, since an unbounded string has length 0.
        switch (_kind.value()) {
        case TCKind._tk_string:
        case TCKind._tk_wstring:
        case TCKind._tk_sequence:
        case TCKind._tk_array:
            return _length;
        default:
            throw new BadKind();
        }
    }

    public org.omg.CORBA.TypeCode content_type () throws BadKind {
        check(_content);
        return _content;
    }

    /**
     * Fixed and value-type parameters are never stored, so these methods always raise BadKind.
     */
    public short fixed_digits () throws BadKind {
        throw new BadKind();
    }

    public short fixed_scale () throws BadKind {
        throw new BadKind();
    }

    public short member_visibility (int index) throws BadKind {
        throw new BadKind();
    }

    public short type_modifier () throws BadKind {
        throw new BadKind();
    }

    public org.omg.CORBA.TypeCode concrete_base_type () throws BadKind {
        throw new BadKind();
    }

    public org.omg.CORBA.TypeCode get_compact_typecode () {
        return this;
    }

    public boolean equivalent (org.omg.CORBA.TypeCode tc) {
        return equal(tc);
    }

    /**
     * Equal kinds with equal parameters.
     */
    public boolean equal (org.omg.CORBA.TypeCode tc) {
        // Only another TypeCodeImpl can be equal, since the comparison reads its fields directly.
        if (!(tc instanceof TypeCodeImpl))
            return false;
        TypeCodeImpl t = (TypeCodeImpl)tc;
        return _kind == t._kind && _length == t._length && _defaultIndex == t._defaultIndex
            && same(_id, t._id) && same(_name, t._name)
            && same(_memberNames, t._memberNames) && same(_memberTypes, t._memberTypes)
            && same(_labels, t._labels) && same(_discriminator, t._discriminator)
            && same(_content, t._content);
    }

    private static boolean same (Object a, Object b) {
        // Null equals only null; arrays match element by element, Anys and TypeCodes by their own
        // equal, and anything else by equals. For example, two enum codes with names {A, B}
        // compare equal.
        if (a == null || b == null)
            return a == b;
        if (a instanceof Object[]) {
            Object[] x = (Object[])a;
            Object[] y = (Object[])b;
            if (x.length != y.length)
                return false;
            for (int i = 0; i < x.length; i++) {
                if (!same(x[i], y[i]))
                    return false;
            }
            return true;
        }
        if (a instanceof Any)
            return ((Any)a).equal((Any)b);
        if (a instanceof org.omg.CORBA.TypeCode)
            return ((org.omg.CORBA.TypeCode)a).equal((org.omg.CORBA.TypeCode)b);
        return a.equals(b);
    }

    /**
     * The type as IDL spells it.
     */
    public String toString () {
        // For example, a sequence of long with bound 10 prints sequence<long,10>, and an unbounded
        // string prints string.
        String bound = _length == 0 ? "" : "," + _length;
        switch (_kind.value()) {
        case TCKind._tk_sequence:
            return "sequence<" + _content + bound + ">";
        case TCKind._tk_array:
            // An array always shows its length, even when it is 0.
            return _content + "[" + _length + "]";
        case TCKind._tk_string:
        case TCKind._tk_wstring:
            return _keywords[_kind.value()] + (_length == 0 ? "" : "<" + _length + ">");
        default:
            // Named kinds print their name, and primitive kinds their keyword.
            return _name != null ? _name : _keywords[_kind.value()];
        }
    }

    /**
     * CORBA CDR: the kind, then a string's bound, or the parameters of a complex kind in an
     * encapsulation.
     */
    public void write (OutputStream stream) {
        stream.write_ulong(_kind.value());
        // A string bound is written inline; string and primitive codes set no id or content, so
        // writing stops after this.
        if (_kind == TCKind.tk_string || _kind == TCKind.tk_wstring)
            stream.write_ulong(_length);
        if (_id == null && _content == null)
            return;
        GiopOutputStream out = _orb.newGiopOutputStream();
        // The encapsulation begins with its byte-order octet, 0, which read skips.
        out.write_octet((byte)0);
        if (_id != null) {
            out.write_string(_id);
            out.write_string(_name);
        }
        // The discriminator of a union or estruct comes before the member list; for a union the
        // default index follows, in the order read expects.
        if (_discriminator != null)
            out.write_TypeCode(_discriminator);
        if (_labels != null)
            out.write_long(_defaultIndex);
        if (_memberNames != null) {
            out.write_ulong(_memberNames.length);
            for (int i = 0; i < _memberNames.length; i++) {
                // The default member's stored label is an octet, so a fresh Any typed as the
                // discriminator is written in its place; read then swaps the decoded value back to
                // an octet label.
                if (i == _defaultIndex) {
                    Any label = _orb.create_any();
                    label.type(_discriminator);
                    label.write_value(out);
                } else if (_labels != null) {
                    _labels[i].write_value(out);
                }
                out.write_string(_memberNames[i]);
                // Enums have names but no types, so only names are written for them.
                if (_memberTypes != null)
                    out.write_TypeCode(_memberTypes[i]);
            }
        }
        if (_content != null)
            out.write_TypeCode(_content);
        // Sequences and arrays write the content type first, then the bound; they have no id or
        // name.
        if (_kind == TCKind.tk_sequence || _kind == TCKind.tk_array)
            out.write_ulong(_length);
        // The encapsulation is emitted as a length-prefixed octet sequence.
        new OctetSequence(out.toByteArray()).write(stream);
    }

    /**
     * Fills this instance in place from the stream and returns it; string kinds and kinds outside
     * the complex list carry no encapsulation.
     */
    public TypeCode read (InputStream stream) {
        TCKind kind = TCKind.from_int(stream.read_ulong());
        switch (kind.value()) {
        case TCKind._tk_string:
            return init_string(stream.read_ulong());
        case TCKind._tk_wstring:
            return init_wstring(stream.read_ulong());
        case TCKind._tk_objref:
        case TCKind._tk_struct:
        case TCKind._tk_union:
        case TCKind._tk_enum:
        case TCKind._tk_sequence:
        case TCKind._tk_array:
        case TCKind._tk_alias:
        case TCKind._tk_except:
        case TCKind._tk_estruct:
            break;
        default:
            return init_primitive(kind);
        }
        InputStream in = _orb.newGiopInputStream(new OctetSequence(stream).value());
        // Skips the byte-order octet that write puts first.
        in.read_octet();
        if (kind == TCKind.tk_sequence)
            return init_sequence(in.read_TypeCode(), in.read_ulong());
        if (kind == TCKind.tk_array)
            return init_array(in.read_TypeCode(), in.read_ulong());
        String id = in.read_string();
        String name = in.read_string();
        switch (kind.value()) {
        case TCKind._tk_objref:
            return init_interface(id, name);
        case TCKind._tk_alias:
            return init_alias(id, name, in.read_TypeCode());
        case TCKind._tk_enum:
            // After the id and name, enums carry only a count and the member names.
            String[] names = new String[in.read_ulong()];
            for (int i = 0; i < names.length; i++) {
                names[i] = in.read_string();
            }
            return init_enum(id, name, names);
        case TCKind._tk_union:
            org.omg.CORBA.TypeCode discriminator = in.read_TypeCode();
            int defaultIndex = in.read_long();
            UnionMember[] members = new UnionMember[in.read_ulong()];
            for (int i = 0; i < members.length; i++) {
                Any label = _orb.create_any();
                label.read_value(in, discriminator);
                // The label at the default index is decoded with the discriminator type and then
                // replaced by an octet, which init_union recognises as the default.
                if (i == defaultIndex)
                    label.insert_octet((byte)0);
                members[i] = new UnionMember(in.read_string(), label, in.read_TypeCode(), null);
            }
            return init_union(id, name, discriminator, members);
        default:
            if (kind == TCKind.tk_estruct)
                _discriminator = in.read_TypeCode();
            StructMember[] fields = new StructMember[in.read_ulong()];
            for (int i = 0; i < fields.length; i++) {
                fields[i] = new StructMember(in.read_string(), in.read_TypeCode(), null);
            }
            // Struct, exception and estruct codes share this path, with a name and a type for each
            // member.
            return init_members(kind, id, name, fields);
        }
    }

}
