/*
 * Checks that a DynamicImplementation served by one ORB answers a stub held by another ORB.
 * Calculator declares its arguments as typed anys in an NVList, lets request.arguments fill them,
 * and then sets a result, sets a user exception, or throws BAD_OPERATION. The test reads the reply
 * fields in order and checks how each error reaches the client.
 */
package com.valrovio.vbroker.CORBA;

import static org.junit.Assert.*;

import com.valrovio.vbroker.WebNaming.AlreadyExists;
import com.valrovio.vbroker.WebNaming.AlreadyExistsHelper;

import org.junit.Test;
import org.omg.CORBA.ARG_IN;
import org.omg.CORBA.ARG_INOUT;
import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.NVList;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;

public class DynamicTest {

    static class Calculator extends DynamicImplementation {

        public String[] _ids () {
            return new String[] { "IDL:test/Calculator:1.0" };
        }

        public void invoke (org.omg.CORBA.ServerRequest request) {
            ORB orb = (ORB)_orb();
            Any result = orb.create_any();
            if (request.operation().equals("add")) {
                Any a = orb.create_any();
                Any b = orb.create_any();
                // The types have to be set before arguments() is called, because the list's types
                // tell the request how to decode each argument.
                a.type(orb.get_primitive_tc(TCKind.tk_long));
                b.type(orb.get_primitive_tc(TCKind.tk_long));
                NVList args = orb.create_list(0);
                args.add_value("a", a, ARG_IN.value);
                // b is inout, so its value is sent back in the reply after the result.
                args.add_value("b", b, ARG_INOUT.value);
                request.arguments(args);
                result.insert_long(a.extract_long() + b.extract_long());
                request.set_result(result);
                // This change comes after set_result, yet the client reads -3 for b=3, so the
                // inout value is taken from b after invoke returns.
                b.insert_long(-b.extract_long());
            } else if (request.operation().equals("fail")) {
                AlreadyExistsHelper.insert(result, new AlreadyExists());
                // A user exception goes in an Any; the client sees an ApplicationException
                // carrying the AlreadyExists repository id.
                request.set_exception(result);
            } else {
                // Thrown for any other name; the client receives the same system exception type.
                throw new BAD_OPERATION();
            }
        }

    }

    @Test
    public void dynamicImplementationAnswersCalls () throws Exception {
        ORB server = Adder.orb();
        Calculator calculator = new Calculator();
        server.BOA_init().obj_is_ready(calculator);
        org.omg.CORBA.Object stub = Adder.orb().string_to_object(server.object_to_string(calculator));
        InputStream in = Adder.call(stub, "add", true, 2, 3);
        // The reply holds the result 2+3=5 first, then the inout b negated to -3.
        assertEquals(5, in.read_long());
        assertEquals(-3, in.read_long());
        try {
            Adder.call(stub, "fail", true);
            fail();
        } catch (ApplicationException ex) {
            assertEquals(AlreadyExistsHelper.id(), ex.getId());
        }
        try {
            Adder.call(stub, "subtract", true);
            fail();
        } catch (BAD_OPERATION ex) {
        }
    }

}
