/*
 * Exercises calls over IIOP between two localhost ORBs: the server ORB activates Adder objects
 * with its BOA, and the client ORB turns their stringified references into stubs. The tests cover
 * two-way and one-way calls and how calls are routed to distinct objects. They also cover system
 * and user exceptions, deactivation and location forwarding, and built-in operations. The rest
 * check persistent and transient references across a restart, principal passing, binding by name
 * without an agent, and printed references.
 */
package com.valrovio.vbroker.CORBA;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;
import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.BOA;
import org.omg.CORBA.NO_PERMISSION;
import org.omg.CORBA.OBJECT_NOT_EXIST;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.ObjectImpl;

public class IiopTest {

    private ORB server = Adder.orb();
    private ORB client = Adder.orb();

    /**
     * Activates the object on the server ORB and returns a client stub made from its stringified
     * IOR.
     */
    private org.omg.CORBA.Object serve (Adder adder) {
        server.BOA_init().obj_is_ready(adder);
        return client.string_to_object(server.object_to_string(adder));
    }

    @Test
    public void serveAndCall () throws Exception {
        Adder adder = new Adder();
        org.omg.CORBA.Object stub = serve(adder);
        assertTrue(server.object_to_string(adder).startsWith("IOR:"));
        assertEquals(5, Adder.add(stub, 2, 3));
        // A one-way call has no reply; noted is checked only after the next two-way call has
        // returned.
        assertNull(Adder.call(stub, "note", false, 7));
        assertEquals(9, Adder.add(stub, 4, 5));
        assertEquals(7, adder.noted);
        Adder first = new Adder(), second = new Adder();
        server.BOA_init().obj_is_ready(first);
        server.BOA_init().obj_is_ready(second);
        // Each activated object has its own reference, so the two notes land on different objects:
        // 1 and 2.
        Adder.call(client.string_to_object(server.object_to_string(first)), "note", true, 1);
        Adder.call(client.string_to_object(server.object_to_string(second)), "note", true, 2);
        assertEquals(1, first.noted);
        assertEquals(2, second.noted);
    }

    @Test
    public void errorsComeBackAsRaised () throws Exception {
        Adder adder = new Adder();
        org.omg.CORBA.Object stub = serve(adder);
        try {
            // An operation missing from _methods reaches the client as BAD_OPERATION.
            Adder.call(stub, "subtract", true);
            fail();
        } catch (BAD_OPERATION ex) {
        }
        try {
            Adder.call(stub, "fail", true);
            fail();
        } catch (ApplicationException ex) {
            assertEquals("IDL:test/Failure:1.0", ex.getId());
            assertEquals("IDL:test/Failure:1.0", ex.getInputStream().read_string());
        }
        // After deactivation, calls through the same stub raise OBJECT_NOT_EXIST.
        server.BOA_init().deactivate_obj(adder);
        try {
            Adder.add(stub, 1, 2);
            fail();
        } catch (OBJECT_NOT_EXIST ex) {
        }
        Adder other = new Adder();
        org.omg.CORBA.Object otherStub = serve(other);
        // Calls to other are now forwarded to adder; adder is activated again so the forwarded
        // call finds a live object and returns 1+2=3.
        other.forward = adder;
        server.BOA_init().obj_is_ready(adder);
        assertEquals(3, Adder.add(otherStub, 1, 2));
    }

    @Test
    public void builtInOperations () {
        org.omg.CORBA.Object stub = serve(new Adder());
        assertTrue(stub._is_a(Adder.ID));
        assertFalse(stub._is_a("IDL:test/Other:1.0"));
        assertFalse(stub._non_existent());
    }

    @Test
    public void persistentTransientAndKeyIds () throws Exception {
        Adder named = new Adder("adder");
        Adder unnamed = new Adder();
        serve(named);
        serve(unnamed);
        String persistent = server.object_to_string(named);
        String transientRef = server.object_to_string(unnamed);
        SkeletonDelegate delegate = (SkeletonDelegate)unnamed._get_delegate();
        // Swaps unnamed's reference for the one key_ior builds; a call through the new reference
        // still reaches the object.
        delegate.ior(unnamed, delegate.key_ior(unnamed));
        assertEquals(3, Adder.add(client.string_to_object(server.object_to_string(unnamed)), 1, 2));

        Properties props = new Properties();
        props.setProperty("com.valrovio.vbroker.host", "localhost");
        props.setProperty("com.valrovio.vbroker.port", "" + server.port());
        // The first server stops and a new ORB starts on the same port. The named reference is
        // answered by the new Adder("adder"), while the transient one gets OBJECT_NOT_EXIST even
        // though an unnamed Adder is active again.
        server.shutdown(false);
        ORB restarted = (ORB)ORB.init(new String[0], props);
        restarted.BOA_init().obj_is_ready(new Adder("adder"));
        restarted.BOA_init().obj_is_ready(new Adder());
        assertEquals(3, Adder.add(client.string_to_object(persistent), 1, 2));
        try {
            Adder.add(client.string_to_object(transientRef), 1, 2);
            fail();
        } catch (OBJECT_NOT_EXIST ex) {
        }
        restarted.shutdown(false);
    }

    @Test
    public void requestingPrincipal () throws Exception {
        Adder adder = new Adder();
        org.omg.CORBA.Object stub = serve(adder);
        DelegateImpl delegate = (DelegateImpl)((ObjectImpl)stub)._get_delegate();
        // Sets the principal that this client stub sends with its requests; the server-side Adder
        // records what arrives.
        delegate.principal(stub, client.create_Principal("alice".getBytes()));
        Adder.call(stub, "principal", true);
        assertEquals("alice", new String(adder.principal.name()));
        // The servant's own delegate reports no principal, so the value set on the client stub is
        // not seen there.
        assertNull(((DelegateImpl)adder._get_delegate()).principal(adder));
    }

    @Test(expected = NO_PERMISSION.class)
    public void bindByNameNeedsAnAgent () {
        // Binding by name with no agent configured must fail with NO_PERMISSION.
        client.bind(Adder.ID, "adder", "localhost", null);
    }

    @Test
    public void printsReferences () {
        Adder adder = new Adder("adder");
        org.omg.CORBA.Object stub = serve(adder);
        // A named servant prints as Server with a PersistentId built from its repository id and
        // name; its stub prints the same id as Client.
        assertTrue(adder.toString().endsWith("[Server,oid=PersistentId[repId=" + Adder.ID + ",name=adder]]"));
        assertTrue(stub.toString().endsWith("[Client,oid=PersistentId[repId=" + Adder.ID + ",name=adder]]"));
    }

}
