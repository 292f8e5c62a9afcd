/*
 * Parses its properties into initial references and acts as factory for Anys, delegates, server
 * requests, streams and type codes. It opens a listening socket on demand and serves each accepted
 * connection on its own daemon thread. It also converts between references, IORs, stubs and
 * stringified IOR text. The references it issues carry this ORB's host and port and the object key
 * an ObjectId writes. Listening begins with the first port() call, made by newIor, by the BOA
 * readying a skeleton or by serve.
 */
package com.valrovio.vbroker.CORBA;

import com.valrovio.vbroker.CORBA.dynamic.AnyImpl;
import com.valrovio.vbroker.IIOP.ProfileBody;
import com.valrovio.vbroker.IOP.IOR;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Random;

import org.omg.CORBA.Any;
import org.omg.CORBA.BAD_PARAM;
import org.omg.CORBA.BOA;
import org.omg.CORBA.BindOptions;
import org.omg.CORBA.COMM_FAILURE;
import org.omg.CORBA.Context;
import org.omg.CORBA.ContextList;
import org.omg.CORBA.Environment;
import org.omg.CORBA.ExceptionList;
import org.omg.CORBA.INTF_REPOS;
import org.omg.CORBA.InterfaceDef;
import org.omg.CORBA.InterfaceDefHelper;
import org.omg.CORBA.NO_IMPLEMENT;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;
import org.omg.CORBA.Principal;
import org.omg.CORBA.RepositoryHelper;
import org.omg.CORBA.Request;
import org.omg.CORBA.StructMember;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TCKind;
import org.omg.CORBA.UnionMember;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CORBA.portable.ObjectImpl;

/**
 * The ORB. Properties: com.valrovio.vbroker.port, the port to listen on (0, any free port, by
 * default); com.valrovio.vbroker.host, the host written into references (this machine's name by
 * default); com.valrovio.vbroker.initRef.NAME, the reference that resolve_initial_references
 * gives for NAME.
 */
public class ORB extends org.omg.CORBA.ORB {

    /**
     * Ids that create accepts; any other throws BAD_PARAM.
     */
    static final int ANY = 1;
    static final int SKELETON_DELEGATE = 2;
    static final int STUB_DELEGATE = 3;
    static final int SERVER_REQUEST = 21;

    private static final String INIT_REF = "com.valrovio.vbroker.initRef.";

    /**
     * Replaced wholesale by set_parameters when properties are passed.
     */
    private Properties _props = new Properties();
    /**
     * Handed out by dispatchTables; this class itself never reads or fills it.
     */
    private Hashtable _dispatchTables = new Hashtable();
    private Hashtable _primitiveTcs = new Hashtable();
    /**
     * Initial service name mapped to the ServiceResolver that yields its reference.
     */
    private Hashtable _services = new Hashtable();
    private Locator _locator = new PrimitiveLocator();
    private BOA _boa;
    private ServerSocket _server;
    private Thread _listener;
    /**
     * Last key issued; it starts at 0, so the first KeyId gets 1.
     */
    private int _lastKey;
    /**
     * This run's server number, written into its KeyIds.
     */
    Integer _serverId = new Integer(new Random().nextInt());

    protected void set_parameters (String[] args, Properties props) {
        // Given properties replace the defaults rather than adding to them; the command-line
        // arguments are not read.
        if (props != null)
            _props = props;
        Enumeration names = _props.propertyNames();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            // A property com.valrovio.vbroker.initRef.NameService becomes the service NameService.
            // Its value is kept as text and parsed only when the service is resolved.
            if (name.startsWith(INIT_REF))
                _services.put(name.substring(INIT_REF.length()), new InitialReference(_props.getProperty(name)));
        }
    }

    protected void set_parameters (java.applet.Applet app, Properties props) {
        throw new NO_IMPLEMENT();
    }

    public OrbObject create (int id) {
        return create(id, null);
    }

    /**
     * The ORB's factory: makes the object registered under id and initializes it with args.
     */
    public OrbObject create (int id, Object[] args) {
        OrbObject obj;
        switch (id) {
        case ANY:
            obj = new AnyImpl();
            break;
        case SKELETON_DELEGATE:
            obj = new SkeletonDelegateImpl();
            break;
        case STUB_DELEGATE:
            obj = new StubDelegateImpl();
            break;
        case SERVER_REQUEST:
            obj = new ServerRequestImpl();
            break;
        default:
            throw new BAD_PARAM("No ORB object " + id);
        }
        // Each made object is initialized before it is returned; create(id) passes null args.
        obj.init(this, args);
        return obj;
    }

    public Any create_any () {
        return (Any)create(ANY);
    }

    public NVList create_list (int count) {
        // The count is not used; the list starts empty and grows as items are added.
        return new NVListImpl(this);
    }

    public NamedValue create_named_value (String name, Any value, int flags) {
        return new NVListImpl.NamedValueImpl(name, value, flags);
    }

    public Principal create_Principal (byte[] name) {
        Principal principal = new PrincipalImpl();
        principal.name(name);
        return principal;
    }

    public String exception_to_string (SystemException ex) {
        return SE.toString(ex);
    }

    public Hashtable dispatchTables () {
        return _dispatchTables;
    }

    /**
     * Synchronized so concurrent KeyIds never share a key within this ORB.
     */
    synchronized int nextKey () {
        return ++_lastKey;
    }

    Locator locator () {
        return _locator;
    }

    public synchronized BOA boa () {
        // Made lazily; the method's lock ensures there is one BOA per ORB.
        if (_boa == null)
            _boa = new BOAImpl(this);
        return _boa;
    }

    public BOA BOA_init () {
        return boa();
    }

    /**
     * Lookup by name needs an OSAgent; the locator answers without one.
     */
    public org.omg.CORBA.Object bind (String repId, String objectName, String hostName, BindOptions options) {
        // Host, name and repository id go to the locator unchanged.
        return _locator.getObject(hostName, objectName, repId, options);
    }

    /**
     * The port this ORB listens on; listening starts with the first call.
     */
    synchronized int port () {
        if (_server == null) {
            try {
                // The port property defaults to "0", which lets the system pick a free port; a
                // non-numeric value throws NumberFormatException.
                _server = new ServerSocket(Integer.parseInt(_props.getProperty("com.valrovio.vbroker.port", "0")));
            } catch (IOException ex) {
                throw new COMM_FAILURE(ex.toString());
            }
            // The thread keeps its own reference, so it goes on using this socket even after
            // shutdown clears _server.
            final ServerSocket server = _server;
            _listener = new Thread() {
                public void run () {
                    try {
                        while (true) {
                            TcpSocket socket = new TcpSocket();
                            // Each accepted connection gets its own IiopStream thread, so serving
                            // one client does not block accepting the next. A COMM_FAILURE from
                            // doAccept ends the loop quietly.
                            socket.doAccept(server);
                            Thread thread = new Thread(new IiopStream(ORB.this, socket));
                            // Daemon threads do not keep the JVM alive, so a server program stays
                            // open only while something such as serve waits.
                            thread.setDaemon(true);
                            thread.start();
                        }
                    } catch (COMM_FAILURE ex) {
                    }
                }
            };
            _listener.setDaemon(true);
            _listener.start();
        }
        // The actual port, which differs from the property when that is 0.
        return _server.getLocalPort();
    }

    /**
     * Blocks while the ORB serves.
     */
    void serve () {
        port();
        try {
            // Waits for the listener thread to end; an interrupt simply returns.
            _listener.join();
        } catch (InterruptedException ex) {
        }
    }

    /**
     * Stops listening.
     */
    public synchronized void shutdown (boolean wait_for_completion) {
        // An ORB that never listened has nothing to stop; wait_for_completion is not consulted.
        if (_server == null)
            return;
        try {
            // After the socket is closed, join waits for the listener to end; any exception,
            // including an interrupt, is swallowed.
            _server.close();
            _listener.join();
        } catch (Exception ex) {
        }
        // Clearing the field makes the next port() call open a new socket and listener.
        _server = null;
    }

    public IOR newIor (String repId, ObjectId oid) {
        GiopOutputStream key = newGiopOutputStream();
        // The object key is the ObjectId's CDR encoding; for a KeyId that is 12 bytes: 3, server
        // number, key.
        oid.write(key);
        String host = _props.getProperty("com.valrovio.vbroker.host");
        try {
            // Without the host property, the local host name goes into the reference, and failure
            // to find it becomes COMM_FAILURE.
            if (host == null)
                host = InetAddress.getLocalHost().getHostName();
        } catch (IOException ex) {
            throw new COMM_FAILURE(ex.toString());
        }
        // port() starts listening if nothing listens yet, so issuing a reference makes the ORB
        // reachable.
        ProfileBody profile = new ProfileBody(host, port(), key.toByteArray());
        // The IOR has exactly one profile, an IIOP one carrying host, port and key.
        return new IOR(repId, new int[] { ProfileBody.TAG_INTERNET_IOP }, new byte[][] { profile.encapsulation(this) });
    }

    IOR ior (org.omg.CORBA.Object obj) {
        // Null maps to the nil IOR, with an empty type id and no profiles. Any other object must
        // be an ObjectImpl whose delegate is a DelegateImpl, or a ClassCastException follows.
        if (obj == null)
            return new IOR("", new int[0], new byte[0][]);
        return ((DelegateImpl)((ObjectImpl)obj)._get_delegate()).ior(obj);
    }

    /**
     * A stub for the reference, or null for the nil reference.
     */
    org.omg.CORBA.Object newStub (IOR ior) {
        // No profile tags means the nil IOR, the inverse of ior(null).
        if (ior.tags.length == 0)
            return null;
        Stub stub = new Stub(ior.type_id);
        stub._set_delegate((DelegateImpl)create(STUB_DELEGATE, new Object[] { ior }));
        // The locator sees each stub made here.
        _locator.importStub(stub);
        return stub;
    }

    public String object_to_string (org.omg.CORBA.Object obj) {
        GiopOutputStream out = newGiopOutputStream();
        // The leading 0 octet is the CDR byte-order flag for big-endian, the order this stream
        // writes.
        out.write_octet((byte)0);
        ior(obj).write(out);
        byte[] bytes = out.toByteArray();
        StringBuffer str = new StringBuffer("IOR:");
        for (int i = 0; i < bytes.length; i++) {
            // Each byte becomes two lowercase hex digits, high nibble first, so 0xA5 gives "a5".
            // The result is "IOR:" followed by twice as many digits as bytes.
            str.append(Character.forDigit((bytes[i] >> 4) & 0xf, 16));
            str.append(Character.forDigit(bytes[i] & 0xf, 16));
        }
        return str.toString();
    }

    public org.omg.CORBA.Object string_to_object (String str) {
        // The prefix has four characters, so an odd total length means an odd number of hex
        // digits.
        if (!str.startsWith("IOR:") || str.length() % 2 != 0)
            throw new BAD_PARAM("Not a stringified IOR: " + str);
        // "IOR:00ab" has length 8 and yields 8 / 2 - 2 = 2 bytes, 0x00 and 0xab.
        byte[] bytes = new byte[str.length() / 2 - 2];
        try {
            for (int i = 0; i < bytes.length; i++) {
                // Upper- and lower-case digits both parse; a pair that is not hex becomes
                // BAD_PARAM.
                bytes[i] = (byte)Integer.parseInt(str.substring(4 + 2 * i, 6 + 2 * i), 16);
            }
        } catch (NumberFormatException ex) {
            throw new BAD_PARAM("Not a stringified IOR: " + str);
        }
        GiopInputStream in = newGiopInputStream(bytes);
        // Skips the byte-order flag without checking it; the rest is read big-endian.
        in.read_octet();
        return in.read_Object();
    }

    public String[] list_initial_services () {
        // Names come in the Hashtable's enumeration order, which is unspecified.
        String[] names = new String[_services.size()];
        Enumeration e = _services.keys();
        for (int i = 0; i < names.length; i++) {
            names[i] = (String)e.nextElement();
        }
        return names;
    }

    public org.omg.CORBA.Object resolve_initial_references (String name) throws InvalidName {
        ServiceResolver resolver = (ServiceResolver)_services.get(name);
        if (resolver == null)
            throw new InvalidName(name);
        // Each call resolves afresh, so an initial reference given as a property is parsed into a
        // new stub every time.
        return resolver.resolve(this);
    }

    /**
     * Looks the repository id up in the interface repository.
     */
    public InterfaceDef get_interface (String repId) {
        org.omg.CORBA.Object repository;
        try {
            // Needs the initial reference InterfaceRepository, which only set_parameters can
            // supply from its property; without it, INTF_REPOS is thrown.
            repository = resolve_initial_references("InterfaceRepository");
        } catch (InvalidName ex) {
            throw new INTF_REPOS("No interface repository");
        }
        return InterfaceDefHelper.narrow(RepositoryHelper.narrow(repository).lookup_id(repId));
    }

    public GiopOutputStream newGiopOutputStream () {
        return new GiopOutputStream(this);
    }

    public GiopInputStream newGiopInputStream (byte[] buf) {
        // Reading starts at index 0, matching the alignment GiopOutputStream used.
        return new GiopInputStream(this, buf, 0);
    }

    public org.omg.CORBA.portable.OutputStream create_output_stream () {
        return newGiopOutputStream();
    }

    public synchronized org.omg.CORBA.TypeCode get_primitive_tc (TCKind kind) {
        // Type codes are cached per kind, so repeated calls for one kind return the same object;
        // the lock keeps two threads from each building one.
        TypeCode tc = (TypeCode)_primitiveTcs.get(kind);
        if (tc == null) {
            // tk_objref is built as the interface type code for CORBA Object rather than as a
            // primitive.
            if (kind == TCKind.tk_objref)
                tc = new TypeCodeImpl(this).init_interface("IDL:omg.org/CORBA/Object:1.0", "Object");
            else
                tc = new TypeCodeImpl(this).init_primitive(kind);
            _primitiveTcs.put(kind, tc);
        }
        return tc;
    }

    public org.omg.CORBA.TypeCode create_struct_tc (String id, String name, StructMember[] members) {
        return new TypeCodeImpl(this).init_struct(id, name, members);
    }

    public org.omg.CORBA.TypeCode create_union_tc (String id, String name, org.omg.CORBA.TypeCode discriminator_type, UnionMember[] members) {
        return new TypeCodeImpl(this).init_union(id, name, discriminator_type, members);
    }

    public org.omg.CORBA.TypeCode create_enum_tc (String id, String name, String[] members) {
        return new TypeCodeImpl(this).init_enum(id, name, members);
    }

    public org.omg.CORBA.TypeCode create_alias_tc (String id, String name, org.omg.CORBA.TypeCode original_type) {
        return new TypeCodeImpl(this).init_alias(id, name, original_type);
    }

    public org.omg.CORBA.TypeCode create_exception_tc (String id, String name, StructMember[] members) {
        return new TypeCodeImpl(this).init_except(id, name, members);
    }

    public org.omg.CORBA.TypeCode create_interface_tc (String id, String name) {
        return new TypeCodeImpl(this).init_interface(id, name);
    }

    public org.omg.CORBA.TypeCode create_string_tc (int bound) {
        return new TypeCodeImpl(this).init_string(bound);
    }

    public org.omg.CORBA.TypeCode create_wstring_tc (int bound) {
        return new TypeCodeImpl(this).init_wstring(bound);
    }

    public org.omg.CORBA.TypeCode create_sequence_tc (int bound, org.omg.CORBA.TypeCode element_type) {
        // The bound and element type swap places for init_sequence, as do length and element type
        // for init_array below.
        return new TypeCodeImpl(this).init_sequence(element_type, bound);
    }

    public org.omg.CORBA.TypeCode create_array_tc (int length, org.omg.CORBA.TypeCode element_type) {
        return new TypeCodeImpl(this).init_array(element_type, length);
    }

    /**
     * This and each operation below throw NO_IMPLEMENT.
     */
    public org.omg.CORBA.TypeCode create_recursive_sequence_tc (int bound, int offset) {
        throw new NO_IMPLEMENT();
    }

    public ExceptionList create_exception_list () {
        throw new NO_IMPLEMENT();
    }

    public ContextList create_context_list () {
        throw new NO_IMPLEMENT();
    }

    public Context get_default_context () {
        throw new NO_IMPLEMENT();
    }

    public Environment create_environment () {
        throw new NO_IMPLEMENT();
    }

    public void send_multiple_requests_oneway (Request[] req) {
        throw new NO_IMPLEMENT();
    }

    public void send_multiple_requests_deferred (Request[] req) {
        throw new NO_IMPLEMENT();
    }

    public boolean poll_next_response () {
        throw new NO_IMPLEMENT();
    }

    public Request get_next_response () {
        throw new NO_IMPLEMENT();
    }

    /**
     * A principal named by a byte array. Equality compares array contents, so principals with
     * equal names are equal, and hashCode agrees with that.
     */
    private static class PrincipalImpl extends Principal {

        private byte[] _name;

        public void name (byte[] name) {
            _name = name;
        }

        public byte[] name () {
            return _name;
        }

        public boolean equals (Object obj) {
            return obj instanceof Principal && java.util.Arrays.equals(_name, ((Principal)obj).name());
        }

        public int hashCode () {
            return java.util.Arrays.hashCode(_name);
        }

    }

    /**
     * A stub: the reference's type id and a stub delegate.
     */
    private static class Stub extends ObjectImpl {

        /**
         * Holds only the IOR's type id, so is_a is true for exactly that id.
         */
        private String[] _ids;

        Stub (String repId) {
            _ids = new String[] { repId };
        }

        public String[] _ids () {
            return _ids;
        }

    }

    /**
     * An initial reference given as a property.
     */
    private static class InitialReference implements ServiceResolver {

        private String _ior;

        InitialReference (String ior) {
            _ior = ior;
        }

        public org.omg.CORBA.Object resolve (org.omg.CORBA.ORB orb) {
            // The stored string is parsed with whichever ORB resolves it, on each call.
            return orb.string_to_object(_ior);
        }

    }

}
