/*
 * Runs a server and its client in one process. A Greeter skeleton is made ready on one ORB and
 * registered under the URL given as the first argument. A second ORB, built from the same
 * arguments and properties, then locates the object by that URL, prints the reference, calls greet
 * with "world" and prints the reply. Both ORBs write localhost into the references they issue.
 */
package example;

import com.valrovio.vbroker.CORBA.ORB;
import com.valrovio.vbroker.WebNaming.ResolverImpl;

import java.util.Properties;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.ObjectImpl;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Skeleton;

/**
 * A server object registered at an http URL, then located by that URL and called by a client.
 */
public class WebNamingExample {

    /**
     * Skeleton for the single operation greet, which reads one string and writes back "Hello, "
     * followed by it.
     */
    static class Greeter extends Skeleton {

        public String[] _ids () {
            return new String[] { "IDL:example/Greeter:1.0" };
        }

        public MethodPointer[] _methods () {
            return new MethodPointer[] { new MethodPointer("greet", 0, 0) };
        }

        /**
         * The method pointer is not examined because greet is the only entry _methods lists; the
         * argument "world" gives the reply "Hello, world".
         */
        public boolean _execute (MethodPointer m, InputStream in, OutputStream out) {
            out.write_string("Hello, " + in.read_string());
            return false;
        }

    }

    public static void main (String[] args) throws Exception {
        String url = args[0];
        Properties props = new Properties();
        props.setProperty("com.valrovio.vbroker.host", "localhost");

        ORB server = (ORB)ORB.init(args, props);
        Greeter greeter = new Greeter();
        // Making the skeleton ready first gives it its delegate and reference, which the
        // registration a few lines down then publishes.
        server.BOA_init().obj_is_ready(greeter);
        ResolverImpl resolver = new ResolverImpl();
        resolver.init(server, null);
        resolver.force_register(url, greeter);

        ORB client = (ORB)ORB.init(args, props);
        ResolverImpl clientResolver = new ResolverImpl();
        clientResolver.init(client, null);
        ObjectImpl greeterRef = (ObjectImpl)clientResolver.locate(url);
        System.out.println("Located " + greeterRef);
        // The second argument asks for a reply, which _invoke returns as a stream to read the
        // greeting from.
        OutputStream request = greeterRef._request("greet", true);
        request.write_string("world");
        System.out.println(greeterRef._invoke(request).read_string());
    }

}
