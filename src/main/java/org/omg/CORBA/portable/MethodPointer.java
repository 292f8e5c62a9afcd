/*
 * Holds one dispatch-table entry: the operation name, plus the interface and method numbers that
 * _execute receives.
 */
package org.omg.CORBA.portable;

/**
 * An entry of a skeleton's dispatch table.
 */
public class MethodPointer {

    public String method_name;
    public int interface_id;
    public int method_id;

    public MethodPointer (String method_name, int interface_id, int method_id) {
        this.method_name = method_name;
        this.interface_id = interface_id;
        this.method_id = method_id;
    }

}
