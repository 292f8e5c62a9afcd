/*
 * A stand-in for an interface repository, a server on this library: its Repository's lookup_id
 * answers an InterfaceDef object for each repository id it was given, and nil for any other. The
 * InterfaceDef objects have no operations of their own.
 */
package stubs;

import com.valrovio.vbroker.CORBA.ORB;

import java.util.Hashtable;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Skeleton;

public class InterfaceRepository extends Skeleton {

    private Hashtable _definitions = new Hashtable();

    public String[] _ids () {
        return new String[] { "IDL:omg.org/CORBA/Repository:1.0", "IDL:omg.org/CORBA/Container:1.0",
                              "IDL:omg.org/CORBA/IRObject:1.0" };
    }

    public MethodPointer[] _methods () {
        return new MethodPointer[] { new MethodPointer("lookup_id", 0, 0) };
    }

    public boolean _execute (MethodPointer m, InputStream in, OutputStream out) {
        out.write_Object((org.omg.CORBA.Object)_definitions.get(in.read_string()));
        return false;
    }

    static class InterfaceDef extends Skeleton {

        public String[] _ids () {
            return new String[] { "IDL:omg.org/CORBA/InterfaceDef:1.0", "IDL:omg.org/CORBA/Container:1.0",
                                  "IDL:omg.org/CORBA/Contained:1.0", "IDL:omg.org/CORBA/IDLType:1.0",
                                  "IDL:omg.org/CORBA/IRObject:1.0" };
        }

        public MethodPointer[] _methods () {
            return new MethodPointer[0];
        }

        public boolean _execute (MethodPointer m, InputStream in, OutputStream out) {
            return false;
        }

    }

    /**
     * Makes a repository holding a definition for each id ready on the ORB.
     */
    public static InterfaceRepository start (ORB orb, String[] repIds) {
        InterfaceRepository repository = new InterfaceRepository();
        for (int i = 0; i < repIds.length; i++) {
            InterfaceDef definition = new InterfaceDef();
            orb.BOA_init().obj_is_ready(definition);
            repository._definitions.put(repIds[i], definition);
        }
        orb.BOA_init().obj_is_ready(repository);
        return repository;
    }

    public static void main (String[] args) {
        ORB orb = (ORB)ORB.init(new String[0], System.getProperties());
        System.out.println(orb.object_to_string(start(orb, args)));
        orb.BOA_init().impl_is_ready();
    }

}
