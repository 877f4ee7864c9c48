package com.intel.awareness.utils;

/**
 * Class to enable/disable logger output
 * 
 * 
 */
public final class D {

    /**
     * Compile-time constants: a false flag lets javac drop code inside if (D.X) blocks.
     */
    public static final boolean WARN = true;
    public static final boolean VERB = true;
    public static final boolean INFO = true;
    public static final boolean ERROR = true;
    public static final boolean DEBUG = true;

    //Hiding constructor to not allow to create objects of this class
    private D() {

    }
}
