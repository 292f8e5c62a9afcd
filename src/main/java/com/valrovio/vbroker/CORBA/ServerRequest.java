/*
 * ORB-specific server request that adds invoke. SkeletonDelegateImpl obtains an instance from the
 * ORB factory and calls invoke to run a dynamic implementation's method pointer against request
 * and reply streams.
 */
package com.valrovio.vbroker.CORBA;

import org.omg.CORBA.DynamicImplementation;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.OutputStream;

public abstract class ServerRequest extends org.omg.CORBA.ServerRequest {

   public abstract boolean invoke (DynamicImplementation impl,
                                   MethodPointer m,
                                   InputStream in,
                                   OutputStream out);

}
