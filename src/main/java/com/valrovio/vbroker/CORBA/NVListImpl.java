/*
 * An ordered, growable list of NamedValues, kept in a Vector in the order they are added. Each add
 * method goes through add_value, which asks the ORB for the NamedValue. item checks the index, so
 * remove also fails with Bounds.
 */
package com.valrovio.vbroker.CORBA;

import java.util.Vector;

import org.omg.CORBA.Any;
import org.omg.CORBA.Bounds;
import org.omg.CORBA.NVList;
import org.omg.CORBA.NamedValue;

/**
 * A list of named values, such as the arguments of a dynamic request.
 */
class NVListImpl extends NVList {

    private ORB _orb;
    private Vector _items = new Vector();

    NVListImpl (ORB orb) {
        _orb = orb;
    }

    public int count () {
        return _items.size();
    }

    /**
     * The item gets an empty name and a fresh Any.
     */
    public NamedValue add (int flags) {
        return add_value("", _orb.create_any(), flags);
    }

    public NamedValue add_item (String name, int flags) {
        return add_value(name, _orb.create_any(), flags);
    }

    public NamedValue add_value (String name, Any value, int flags) {
        NamedValue nv = _orb.create_named_value(name, value, flags);
        _items.addElement(nv);
        return nv;
    }

    public NamedValue item (int index) throws Bounds {
        if (index < 0 || index >= _items.size())
            throw new Bounds();
        return (NamedValue)_items.elementAt(index);
    }

    public void remove (int index) throws Bounds {
        // Called only for its bounds check, so an out-of-range index throws Bounds before anything
        // is removed.
        item(index);
        _items.removeElementAt(index);
    }

    /**
     * Holds the name, Any and flags exactly as given; the Any is kept, not copied, so later
     * changes to it show through value().
     */
    static class NamedValueImpl extends NamedValue {

        private String _name;
        private Any _value;
        private int _flags;

        NamedValueImpl (String name, Any value, int flags) {
            _name = name;
            _value = value;
            _flags = flags;
        }

        public String name () {
            return _name;
        }

        public Any value () {
            return _value;
        }

        public int flags () {
            return _flags;
        }

    }

}
