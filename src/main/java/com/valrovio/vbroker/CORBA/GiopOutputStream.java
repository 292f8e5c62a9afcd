/*
 * Encodes values into a growing byte array that can be copied out with toByteArray or read back as
 * a GiopInputStream. Every primitive goes through put, which aligns, grows the buffer and writes
 * high byte first. Strings, arrays, references, type codes and anys are written as sequences of
 * primitives. patch lets IiopStream fill in a message's size after the body is written.
 */
package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.GIOP.RequestHeader;

import org.omg.CORBA.Any;
import org.omg.CORBA.Principal;

/**
 * Writes CORBA CDR, big-endian, each primitive aligned to its size from the start of the stream.
 */
public class GiopOutputStream extends org.omg.CORBA.portable.OutputStream {

    private ORB _orb;
    /**
     * Starts at 256 bytes and is replaced by a larger copy in put; only the first _pos bytes are
     * content.
     */
    private byte[] _buf = new byte[256];
    private int _pos;
    /**
     * The header of the request that a stub writes into this stream.
     */
    RequestHeader _request;

    public GiopOutputStream (ORB orb) {
        _orb = orb;
    }

    private void put (int size, long value) {
        // Padding bytes are skipped rather than written, so they keep the array's initial zeros:
        // at position 1, an 8-byte value moves to 8.
        _pos = (_pos + size - 1) & -size;
        if (_pos + size > _buf.length) {
            // The new array is twice the end needed: 8 bytes at position 256 in the first buffer
            // give 528 bytes.
            byte[] buf = new byte[2 * (_pos + size)];
            System.arraycopy(_buf, 0, buf, 0, _buf.length);
            _buf = buf;
        }
        // High byte first, so 0x01020304 becomes 01 02 03 04. Bits above size bytes are dropped,
        // which is why write_char keeps only a char's low byte.
        for (int shift = 8 * (size - 1); shift >= 0; shift -= 8) {
            _buf[_pos++] = (byte)(value >> shift);
        }
    }

    /**
     * Overwrites the ulong at pos, such as a message's size.
     */
    void patch (int pos, int value) {
        // Saving and restoring the position means the patch does not move where the next value
        // goes. pos should be a multiple of 4, or put moves it forward.
        int end = _pos;
        _pos = pos;
        put(4, value);
        _pos = end;
    }

    int size () {
        return _pos;
    }

    public byte[] toByteArray () {
        // The copy holds exactly _pos bytes, so later writes leave an array already returned
        // unchanged.
        byte[] buf = new byte[_pos];
        System.arraycopy(_buf, 0, buf, 0, _pos);
        return buf;
    }

    public org.omg.CORBA.portable.InputStream create_input_stream () {
        // The bytes are read from position 0, so alignment matches how they were written.
        return _orb.newGiopInputStream(toByteArray());
    }

    public org.omg.CORBA.ORB orb () {
        return _orb;
    }

    public void write_boolean (boolean value) {
        put(1, value ? 1 : 0);
    }

    public void write_char (char value) {
        put(1, value);
    }

    public void write_wchar (char value) {
        put(2, value);
    }

    public void write_octet (byte value) {
        put(1, value);
    }

    public void write_short (short value) {
        put(2, value);
    }

    public void write_ushort (short value) {
        put(2, value);
    }

    public void write_long (int value) {
        put(4, value);
    }

    public void write_ulong (int value) {
        put(4, value);
    }

    public void write_longlong (long value) {
        put(8, value);
    }

    public void write_ulonglong (long value) {
        put(8, value);
    }

    public void write_float (float value) {
        put(4, Float.floatToIntBits(value));
    }

    public void write_double (double value) {
        put(8, Double.doubleToLongBits(value));
    }

    public void write_string (String value) {
        // The length counts the trailing null: "Hi" writes 3, then H, i and 0.
        write_ulong(value.length() + 1);
        for (int i = 0; i < value.length(); i++) {
            write_char(value.charAt(i));
        }
        write_char((char)0);
    }

    public void write_wstring (String value) {
        write_ulong(value.length() + 1);
        for (int i = 0; i < value.length(); i++) {
            write_wchar(value.charAt(i));
        }
        write_wchar((char)0);
    }

    public void write_boolean_array (boolean[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_boolean(value[i]);
    }

    public void write_char_array (char[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_char(value[i]);
    }

    public void write_wchar_array (char[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_wchar(value[i]);
    }

    public void write_octet_array (byte[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_octet(value[i]);
    }

    public void write_short_array (short[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_short(value[i]);
    }

    public void write_ushort_array (short[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_ushort(value[i]);
    }

    public void write_long_array (int[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_long(value[i]);
    }

    public void write_ulong_array (int[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_ulong(value[i]);
    }

    public void write_longlong_array (long[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_longlong(value[i]);
    }

    public void write_ulonglong_array (long[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_ulonglong(value[i]);
    }

    public void write_float_array (float[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_float(value[i]);
    }

    public void write_double_array (double[] value, int offset, int length) {
        for (int i = offset; i < offset + length; i++) write_double(value[i]);
    }

    /**
     * A reference is written as its IOR, a null one as the nil IOR.
     */
    public void write_Object (org.omg.CORBA.Object value) {
        // Null becomes the nil IOR from ORB.ior, which read_Object turns back into null.
        _orb.ior(value).write(this);
    }

    /**
     * Only type codes of this package's TypeCode class can be written; any other throws
     * ClassCastException.
     */
    public void write_TypeCode (org.omg.CORBA.TypeCode value) {
        ((TypeCode)value).write(this);
    }

    public void write_any (Any value) {
        // Type code before value, the order read_any expects.
        write_TypeCode(value.type());
        value.write_value(this);
    }

    public void write_Principal (Principal value) {
        new OctetSequence(value.name()).write(this);
    }

}
