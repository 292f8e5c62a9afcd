/*
 * Represents TypeCode kinds both as int constants and as one shared TCKind instance per kind. The
 * instances for values 0 to 32 sit in _kinds in value order, so from_int can index the array
 * directly. The extension kind 0x100 lies outside that range and is checked separately. Because
 * from_int hands back the shared instances, a kind it returns is the same object as the matching
 * constant.
 */
package org.omg.CORBA;

/**
 * The kinds of TypeCode, with tk_estruct, a struct that carries a discriminator type.
 */
public class TCKind {

    public static final int _tk_null = 0;
    public static final int _tk_void = 1;
    public static final int _tk_short = 2;
    public static final int _tk_long = 3;
    public static final int _tk_ushort = 4;
    public static final int _tk_ulong = 5;
    public static final int _tk_float = 6;
    public static final int _tk_double = 7;
    public static final int _tk_boolean = 8;
    public static final int _tk_char = 9;
    public static final int _tk_octet = 10;
    public static final int _tk_any = 11;
    public static final int _tk_TypeCode = 12;
    public static final int _tk_Principal = 13;
    public static final int _tk_objref = 14;
    public static final int _tk_struct = 15;
    public static final int _tk_union = 16;
    public static final int _tk_enum = 17;
    public static final int _tk_string = 18;
    public static final int _tk_sequence = 19;
    public static final int _tk_array = 20;
    public static final int _tk_alias = 21;
    public static final int _tk_except = 22;
    public static final int _tk_longlong = 23;
    public static final int _tk_ulonglong = 24;
    public static final int _tk_longdouble = 25;
    public static final int _tk_wchar = 26;
    public static final int _tk_wstring = 27;
    public static final int _tk_fixed = 28;
    public static final int _tk_value = 29;
    public static final int _tk_value_box = 30;
    public static final int _tk_native = 31;
    public static final int _tk_abstract_interface = 32;
    /**
     * The extension kind for a struct with a discriminator type; at 0x100 it is far past 32, so it
     * has no slot in _kinds.
     */
    public static final int _tk_estruct = 0x100;

    /**
     * Each instance wraps its int constant; the int is what value returns and what from_int maps
     * back from.
     */
    public static final TCKind tk_null = new TCKind(_tk_null);
    public static final TCKind tk_void = new TCKind(_tk_void);
    public static final TCKind tk_short = new TCKind(_tk_short);
    public static final TCKind tk_long = new TCKind(_tk_long);
    public static final TCKind tk_ushort = new TCKind(_tk_ushort);
    public static final TCKind tk_ulong = new TCKind(_tk_ulong);
    public static final TCKind tk_float = new TCKind(_tk_float);
    public static final TCKind tk_double = new TCKind(_tk_double);
    public static final TCKind tk_boolean = new TCKind(_tk_boolean);
    public static final TCKind tk_char = new TCKind(_tk_char);
    public static final TCKind tk_octet = new TCKind(_tk_octet);
    public static final TCKind tk_any = new TCKind(_tk_any);
    public static final TCKind tk_TypeCode = new TCKind(_tk_TypeCode);
    public static final TCKind tk_Principal = new TCKind(_tk_Principal);
    public static final TCKind tk_objref = new TCKind(_tk_objref);
    public static final TCKind tk_struct = new TCKind(_tk_struct);
    public static final TCKind tk_union = new TCKind(_tk_union);
    public static final TCKind tk_enum = new TCKind(_tk_enum);
    public static final TCKind tk_string = new TCKind(_tk_string);
    public static final TCKind tk_sequence = new TCKind(_tk_sequence);
    public static final TCKind tk_array = new TCKind(_tk_array);
    public static final TCKind tk_alias = new TCKind(_tk_alias);
    public static final TCKind tk_except = new TCKind(_tk_except);
    public static final TCKind tk_longlong = new TCKind(_tk_longlong);
    public static final TCKind tk_ulonglong = new TCKind(_tk_ulonglong);
    public static final TCKind tk_longdouble = new TCKind(_tk_longdouble);
    public static final TCKind tk_wchar = new TCKind(_tk_wchar);
    public static final TCKind tk_wstring = new TCKind(_tk_wstring);
    public static final TCKind tk_fixed = new TCKind(_tk_fixed);
    public static final TCKind tk_value = new TCKind(_tk_value);
    public static final TCKind tk_value_box = new TCKind(_tk_value_box);
    public static final TCKind tk_native = new TCKind(_tk_native);
    public static final TCKind tk_abstract_interface = new TCKind(_tk_abstract_interface);
    /**
     * Not listed in _kinds, so from_int must return it before the range check.
     */
    public static final TCKind tk_estruct = new TCKind(_tk_estruct);

    /**
     * Declared after the instances because static fields initialize in textual order; placed
     * earlier, every slot would be null. Slot i must hold the kind whose value is i, since
     * from_int indexes by value: slot 15 is tk_struct and slot 32 is tk_abstract_interface.
     */
    private static final TCKind[] _kinds = {
        tk_null, tk_void, tk_short, tk_long, tk_ushort, tk_ulong,
        tk_float, tk_double, tk_boolean, tk_char, tk_octet, tk_any,
        tk_TypeCode, tk_Principal, tk_objref, tk_struct, tk_union, tk_enum,
        tk_string, tk_sequence, tk_array, tk_alias, tk_except, tk_longlong,
        tk_ulonglong, tk_longdouble, tk_wchar, tk_wstring, tk_fixed, tk_value,
        tk_value_box, tk_native, tk_abstract_interface
    };

    /**
     * Not final, but in this code only the constructor assigns it.
     */
    private int _value;

    protected TCKind (int value) {
        _value = value;
    }

    public int value () {
        return _value;
    }

    /**
     * Examples: from_int(15) gives _kinds[15], tk_struct; from_int(0x100) gives tk_estruct;
     * from_int(33) or from_int(-1) throws BAD_PARAM.
     */
    public static TCKind from_int (int value) {
        if (value == _tk_estruct)
            return tk_estruct;
        // Checks both ends so that a bad value raises the CORBA BAD_PARAM rather than
        // ArrayIndexOutOfBoundsException.
        if (value < 0 || value >= _kinds.length)
            throw new BAD_PARAM();
        return _kinds[value];
    }

}
