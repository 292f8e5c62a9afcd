/*
 * Checks that interface definitions are looked up through an InterfaceRepository supplied to the
 * ORB as an initial reference. A repository that knows only Adder.ID runs on its own ORB, and its
 * stringified reference goes into the server ORB's properties. The test then tries a known id, an
 * unknown id, an ORB with no repository, and an initial service that was never set.
 */
package com.valrovio.vbroker.CORBA;

import static org.junit.Assert.*;

import java.util.Properties;

import org.junit.Test;
import org.omg.CORBA.INTF_REPOS;
import org.omg.CORBA.ORBPackage.InvalidName;

import stubs.InterfaceRepository;

public class InterfaceRepositoryTest {

    private ORB client = Adder.orb();

    private org.omg.CORBA.Object serve (ORB server, Adder adder) {
        server.BOA_init().obj_is_ready(adder);
        return client.string_to_object(server.object_to_string(adder));
    }

    @Test
    public void interfaceDefinitionsComeFromTheRepository () throws Exception {
        ORB repositoryOrb = Adder.orb();
        Properties props = new Properties();
        props.setProperty("com.valrovio.vbroker.host", "localhost");
        // The text after initRef. becomes the initial service name, which list_initial_services
        // then reports.
        props.setProperty("com.valrovio.vbroker.initRef.InterfaceRepository",
            repositoryOrb.object_to_string(InterfaceRepository.start(repositoryOrb, new String[] { Adder.ID })));
        ORB server = (ORB)ORB.init(new String[0], props);
        assertArrayEquals(new String[] { "InterfaceRepository" }, server.list_initial_services());

        org.omg.CORBA.Object definition = serve(server, new Adder())._get_interface_def();
        assertTrue(definition._is_a("IDL:omg.org/CORBA/InterfaceDef:1.0"));
        Adder unknown = new Adder() {
            public String[] _ids () {
                return new String[] { "IDL:test/Unknown:1.0" };
            }
        };
        // An id that the repository lacks gives null, not an exception.
        assertNull(serve(server, unknown)._get_interface_def());
        try {
            // This fresh ORB was given no repository reference, so the lookup raises INTF_REPOS.
            serve(Adder.orb(), new Adder())._get_interface_def();
            fail();
        } catch (INTF_REPOS ex) {
        }
        try {
            // NameService was never set in the properties, so resolving it raises InvalidName.
            client.resolve_initial_references("NameService");
            fail();
        } catch (InvalidName ex) {
        }
    }

}
