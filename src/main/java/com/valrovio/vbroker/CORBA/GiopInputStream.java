/*
 * Decodes big-endian CDR from a byte array, the counterpart of GiopOutputStream. Each primitive is
 * read through get, which first rounds the position up to a multiple of the value's size, so
 * values line up as they were written. Strings, arrays, references, type codes, anys and
 * principals are built from those primitives. Object references become stubs through the ORB.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.Any;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.Principal;

/**
 * Reads what GiopOutputStream writes, with alignment counted from the start of the buffer.
 */
public class GiopInputStream extends org.omg.CORBA.portable.InputStream {

    private ORB _orb;
    private byte[] _buf;
    /**
     * Package-visible index of the next unread byte.
     */
    int _pos;

    /**
     * pos is where reading starts, but alignment still counts from index 0 of buf. That is why
     * IiopStream keeps the 12 header bytes in place and starts the body at 12.
     */
    GiopInputStream (ORB orb, byte[] buf, int pos) {
        _orb = orb;
        _buf = buf;
        _pos = pos;
    }

    private long get (int size) {
        // Size is 1, 2, 4 or 8, so -size masks off the low bits: at position 5 a 4-byte read moves
        // to 8, skipping three padding bytes.
        _pos = (_pos + size - 1) & -size;
        // Running out of bytes throws MARSHAL rather than an index exception.
        if (_pos + size > _buf.length)
            throw new MARSHAL("Read past the end of the stream");
        long value = 0;
        for (int i = 0; i < size; i++) {
            // The bytes build an unsigned value, high byte first, and the callers' casts restore
            // the sign: the bytes FF FE read as a short give -2.
            value = (value << 8) | (_buf[_pos++] & 0xff);
        }
        return value;
    }

    public org.omg.CORBA.ORB orb () {
        return _orb;
    }

    public boolean read_boolean () {
        return get(1) != 0;
    }

    public char read_char () {
        return (char)get(1);
    }

    public char read_wchar () {
        return (char)get(2);
    }

    public byte read_octet () {
        return (byte)get(1);
    }

    public short read_short () {
        return (short)get(2);
    }

    public short read_ushort () {
        // Unsigned types come back in the same Java type as their signed pair, with the same bits.
        return (short)get(2);
    }

    public int read_long () {
        return (int)get(4);
    }

    public int read_ulong () {
        return (int)get(4);
    }

    public long read_longlong () {
        return get(8);
    }

    public long read_ulonglong () {
        return get(8);
    }

    public float read_float () {
        return Float.intBitsToFloat((int)get(4));
    }

    public double read_double () {
        return Double.longBitsToDouble(get(8));
    }

    public String read_string () {
        // The length counts the terminating null, so "Hi" arrives as 3, then H, i and 0. The loop
        // reads length - 1 chars, and the call after it discards the terminator.
        int length = read_ulong();
        StringBuffer str = new StringBuffer();
        for (int i = 1; i < length; i++) {
            // Each char is one byte, so only values 0 to 255 come through.
            str.append(read_char());
        }
        read_char();
        return str.toString();
    }

    public String read_wstring () {
        int length = read_ulong();
        StringBuffer str = new StringBuffer();
        for (int i = 1; i < length; i++) {
            str.append(read_wchar());
        }
        read_wchar();
        return str.toString();
    }

    public void read_boolean_array (boolean[] value, int offset, int length) {
        // Elements are read one at a time, each aligned as a single value would be.
        for (int i = offset; i < offset + length; i++) value[i] = read_boolean();
    }

    public void read_char_array (char[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_char();
    }

    public void read_wchar_array (char[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_wchar();
    }

    public void read_octet_array (byte[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_octet();
    }

    public void read_short_array (short[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_short();
    }

    public void read_ushort_array (short[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_ushort();
    }

    public void read_long_array (int[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_long();
    }

    public void read_ulong_array (int[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_ulong();
    }

    public void read_longlong_array (long[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_longlong();
    }

    public void read_ulonglong_array (long[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_ulonglong();
    }

    public void read_float_array (float[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_float();
    }

    public void read_double_array (double[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) value[i] = read_double();
    }

    /**
     * Gives a stub for the IOR read, or null for the nil IOR.
     */
    public org.omg.CORBA.Object read_Object () {
        return _orb.newStub(com.valrovio.vbroker.IOP.IOR.read(this));
    }

    public org.omg.CORBA.Object read_Object (Class clz) {
        return read_Object();
    }

    public org.omg.CORBA.TypeCode read_TypeCode () {
        // A fresh TypeCodeImpl decodes the type code from this stream.
        return new TypeCodeImpl(_orb).read(this);
    }

    public Any read_any () {
        Any any = _orb.create_any();
        // The type code comes first and then tells the Any how to read the value that follows.
        any.read_value(this, read_TypeCode());
        return any;
    }

    public Principal read_Principal () {
        // A principal arrives as an octet sequence holding its name.
        return _orb.create_Principal(new OctetSequence(this).value());
    }

}
