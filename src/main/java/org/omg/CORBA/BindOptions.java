package org.omg.CORBA;

/**
 * Options for binding to an object by name.
 */
public class BindOptions {
}
