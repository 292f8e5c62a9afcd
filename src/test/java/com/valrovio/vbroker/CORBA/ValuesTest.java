/*
 * Checks the value layer. It covers Any insertion and extraction for each primitive kind, and
 * TypeCodes that must survive marshaling. It also decodes constructed values from hand-written
 * CDR, and round-trips system exceptions and the generated web naming exception types. The read
 * helper drives the constructed cases: it decodes the same bytes twice and compares hash codes. It
 * then re-encodes, requires byte-for-byte equality with the input, and returns the printed form
 * for comparison.
 */
package com.valrovio.vbroker.CORBA;

import static org.junit.Assert.*;

import com.valrovio.vbroker.WebNaming.*;

import org.junit.Test;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BAD_TYPECODE;
import org.omg.CORBA.CompletionStatus;
import org.omg.CORBA.INTERNAL;
import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.TypeCodePackage.BadKind;
import org.omg.CORBA.TypeCodePackage.Bounds;
import org.omg.CORBA.portable.Streamable;

public class ValuesTest {

    private ORB orb = Adder.orb();

    private org.omg.CORBA.TypeCode tc (TCKind kind) {
        return orb.get_primitive_tc(kind);
    }

    private Any any () {
        return orb.create_any();
    }

    /**
     * Point is a long followed by a string, so its CDR is exactly a long and then a string.
     */
    private org.omg.CORBA.TypeCode struct = orb.create_struct_tc("IDL:test/Point:1.0", "Point", new StructMember[] {
        new StructMember("x", tc(TCKind.tk_long), null), new StructMember("name", tc(TCKind.tk_string), null) });

    /**
     * Builds U with a long discriminant. Label 1 selects the long member n. The octet-typed label
     * 0 marks the string member s as the default, which is why default_index later reports 1.
     */
    private org.omg.CORBA.TypeCode union () {
        Any one = any();
        one.insert_long(1);
        Any other = any();
        other.insert_octet((byte)0);
        return orb.create_union_tc("IDL:test/U:1.0", "U", tc(TCKind.tk_long), new UnionMember[] {
            new UnionMember("n", one, tc(TCKind.tk_long), null), new UnionMember("s", other, tc(TCKind.tk_string), null) });
    }

    /**
     * Reads a value of type tc from what out holds, checks that it writes back the same bytes,
     * and prints it.
     */
    private String read (org.omg.CORBA.TypeCode tc, GiopOutputStream out) {
        Any any = any(), twin = any();
        // Decoding twice from separate input streams over the same bytes must give values that
        // hash alike.
        any.read_value(out.create_input_stream(), tc);
        twin.read_value(out.create_input_stream(), tc);
        assertEquals(any.hashCode(), twin.hashCode());
        GiopOutputStream again = orb.newGiopOutputStream();
        any.write_value(again);
        // Requiring identical bytes shows that decoding read exactly what was written and that
        // write_value encodes it the same way.
        assertArrayEquals(out.toByteArray(), again.toByteArray());
        return any.toString();
    }

    @Test
    public void anysHoldEachKind () {
        Any a = any();
        // A new Any starts out with type tk_null before anything is inserted.
        assertEquals(TCKind.tk_null, a.type().kind());
        a.insert_short((short)-2); assertEquals(-2, a.extract_short());
        a.insert_ushort((short)2); assertEquals(2, a.extract_ushort());
        a.insert_long(-3); assertEquals(-3, a.extract_long());
        a.insert_ulong(3); assertEquals(3, a.extract_ulong());
        a.insert_longlong(-4L); assertEquals(-4L, a.extract_longlong());
        a.insert_ulonglong(4L); assertEquals(4L, a.extract_ulonglong());
        a.insert_float(1.5f); assertEquals(1.5f, a.extract_float(), 0);
        a.insert_double(2.5); assertEquals(2.5, a.extract_double(), 0);
        a.insert_boolean(true); assertTrue(a.extract_boolean());
        a.insert_char('c'); assertEquals('c', a.extract_char());
        a.insert_wchar('w'); assertEquals('w', a.extract_wchar());
        a.insert_octet((byte)-1); assertEquals((byte)-1, a.extract_octet());
        // An octet prints as a signed number: -1, not 255.
        assertEquals("-1", a.toString());
        a.insert_string("s"); assertEquals("s", a.extract_string());
        a.insert_wstring("ws"); assertEquals("ws", a.extract_wstring());
        // extract_TypeCode returns the very object that was inserted.
        a.insert_TypeCode(struct); assertSame(struct, a.extract_TypeCode());
        Any copy = any();
        // Decoding the Any's own stream with its type rebuilds a value that hashes the same.
        copy.read_value(a.create_input_stream(), a.type());
        assertEquals(a.hashCode(), copy.hashCode());
        a.insert_Principal(orb.create_Principal(new byte[] { 7 }));
        assertArrayEquals(new byte[] { 7 }, a.extract_Principal().name());
        copy.read_value(a.create_input_stream(), a.type());
        // equal compares type and contents, since copy is a distinct Any.
        assertTrue(copy.equal(a));
        // A null object reference can be stored and comes back as null.
        a.insert_Object(null); assertNull(a.extract_Object());
        Any inner = any();
        inner.insert_long(9);
        a.insert_any(inner);
        assertEquals(9, a.extract_any().extract_long());
        copy.read_value(a.create_input_stream(), a.type());
        assertTrue(copy.equal(a));
        // a now holds an any, so extracting a long raises BAD_PARAM.
        try {
            a.extract_long();
            fail();
        } catch (BAD_PARAM ex) {
        }
        // Setting a new type replaces the value: a double then reads back as 0.0.
        a.type(tc(TCKind.tk_double));
        assertEquals(0.0, a.extract_double(), 0);
        a.type(struct);
        assertEquals(struct, a.type());
    }

    @Test
    public void constructedValuesPassThroughStreams () {
        GiopOutputStream out = orb.newGiopOutputStream();
        out.write_long(1);
        out.write_string("p");
        // The long 1 and the string "p" decode as Point with x=1 and name "p".
        assertEquals("struct Point{long x=1;string name=\"p\";}", read(struct, out));

        out = orb.newGiopOutputStream();
        // Discriminant 1 selects member n, so the following long 42 is its value.
        out.write_long(1);
        out.write_long(42);
        assertEquals("union U{long 42}", read(union(), out));
        out = orb.newGiopOutputStream();
        // Discriminant 5 matches no label, so the default member s is used and a string follows.
        out.write_long(5);
        out.write_string("d");
        assertEquals("union U{string \"d\"}", read(union(), out));
        Any one = any();
        one.insert_long(1);
        // V has no default member: discriminant 5 selects nothing, no value follows, and the value
        // prints as null null.
        out = orb.newGiopOutputStream();
        out.write_long(5);
        assertEquals("union V{null null}", read(orb.create_union_tc("IDL:test/V:1.0", "V", tc(TCKind.tk_long),
            new UnionMember[] { new UnionMember("n", one, tc(TCKind.tk_long), null) }), out));

        out = orb.newGiopOutputStream();
        // An enum travels as a ulong index into its names: 1 is green.
        out.write_ulong(1);
        assertEquals("green", read(orb.create_enum_tc("IDL:test/Color:1.0", "Color", new String[] { "red", "green" }), out));

        out = orb.newGiopOutputStream();
        // The bytes that OctetSequence writes for {1, 2} decode as an unbounded sequence of
        // octets.
        new OctetSequence(new byte[] { 1, 2 }).write(out);
        assertEquals("{1,2}", read(orb.create_sequence_tc(0, tc(TCKind.tk_octet)), out));

        out = orb.newGiopOutputStream();
        // A sequence is a ulong count followed by its elements: count 2, then 3 and 4.
        out.write_ulong(2);
        out.write_long(3);
        out.write_long(4);
        assertEquals("{3,4}", read(orb.create_sequence_tc(0, tc(TCKind.tk_long)), out));

        out = orb.newGiopOutputStream();
        // The array's length of 2 is part of its TypeCode, so no count comes before the two
        // doubles.
        out.write_double(0.5);
        out.write_double(1);
        assertEquals("{0.5,1.0}", read(orb.create_array_tc(2, tc(TCKind.tk_double)), out));

        out = orb.newGiopOutputStream();
        // An exception value begins with its repository id, followed by its members.
        out.write_string("IDL:test/Oops:1.0");
        out.write_long(3);
        assertEquals("exception Oops{long code=3;}", read(orb.create_exception_tc("IDL:test/Oops:1.0", "Oops",
            new StructMember[] { new StructMember("code", tc(TCKind.tk_long), null) }), out));
    }

    @Test
    public void typeCodesPassThroughStreams () throws Exception {
        // One TypeCode of each constructed kind plus tk_any, ending with an estruct that has a
        // short discriminator type.
        org.omg.CORBA.TypeCode[] types = {
            struct, union(), orb.create_enum_tc("IDL:test/E:1.0", "E", new String[] { "a" }),
            orb.create_alias_tc("IDL:test/A:1.0", "A", struct), orb.create_string_tc(5),
            orb.create_wstring_tc(0), orb.create_sequence_tc(3, struct), orb.create_array_tc(2, tc(TCKind.tk_char)),
            orb.create_exception_tc("IDL:test/X:1.0", "X", new StructMember[0]),
            orb.create_interface_tc("IDL:test/I:1.0", "I"), tc(TCKind.tk_any),
            new TypeCodeImpl(orb).init_estruct("IDL:test/S:1.0", "S", tc(TCKind.tk_short), new StructMember[] {
                new StructMember("x", tc(TCKind.tk_long), null) })
        };
        for (int i = 0; i < types.length; i++) {
            GiopOutputStream out = orb.newGiopOutputStream();
            // Each TypeCode must come back from a write and read as an equal TypeCode; the
            // assertion message names the one that failed.
            out.write_TypeCode(types[i]);
            assertTrue(types[i].toString(), types[i].equal(out.create_input_stream().read_TypeCode()));
        }
        // The alias A of Point is not equal to Point itself.
        assertFalse(types[0].equal(types[3]));
        // A bounded sequence prints its element name and its bound: Point and 3.
        assertEquals("sequence<Point,3>", types[6].toString());
        assertEquals(1, types[1].default_index());
        try {
            // member_count has no meaning for a primitive kind, so it raises BadKind.
            tc(TCKind.tk_long).member_count();
            fail();
        } catch (BadKind ex) {
        }
        try {
            // Point has members 0 and 1, so index 2 raises Bounds.
            struct.member_name(2);
            fail();
        } catch (Bounds ex) {
        }
    }

    @Test
    public void systemExceptionsOnTheWire () {
        GiopOutputStream out = orb.newGiopOutputStream();
        // Class, minor code and completion status must all survive the round trip.
        SE.write(out, new BAD_PARAM("x", 3, CompletionStatus.COMPLETED_MAYBE));
        SystemException ex = SE.read(out.create_input_stream());
        assertEquals(BAD_PARAM.class, ex.getClass());
        assertEquals(3, ex.minor);
        assertEquals(CompletionStatus.COMPLETED_MAYBE, ex.completed);
        out = orb.newGiopOutputStream();
        // Written in the same layout as a system exception: a repository id, then two longs.
        out.write_string("IDL:test/UNHEARD:1.0");
        out.write_long(0);
        out.write_long(0);
        try {
            // An id that matches no known system exception is read as INTERNAL.
            SE.read(out.create_input_stream());
            fail();
        } catch (INTERNAL expected) {
        }
    }

    @Test
    public void webNamingExceptions () {
        // Each holder must give the Any its own type on insert, and its _read must accept the
        // Any's stream.
        Streamable[] holders = { new AlreadyExistsHolder(new AlreadyExists()), new CommFailureHolder(new CommFailure()),
                                 new InvalidURLHolder(new InvalidURL()), new ReqFailureHolder(new ReqFailure()) };
        for (int i = 0; i < holders.length; i++) {
            Any any = any();
            any.insert_Streamable(holders[i]);
            assertTrue(any.type().equal(holders[i]._type()));
            holders[i]._read(any.create_input_stream());
        }
        Any any = any();
        AlreadyExistsHelper.insert(any, new AlreadyExists());
        assertNotNull(AlreadyExistsHelper.extract(any));
        assertEquals("exception AlreadyExists{}", new AlreadyExists().toString());
        try {
            // The Any holds an AlreadyExists, so extracting an InvalidURL raises BAD_TYPECODE.
            InvalidURLHelper.extract(any);
            fail();
        } catch (BAD_TYPECODE ex) {
        }
        try {
            // Reading AlreadyExists bytes as a ReqFailure raises MARSHAL.
            ReqFailureHelper.read(any.create_input_stream());
            fail();
        } catch (MARSHAL ex) {
        }
    }

}
