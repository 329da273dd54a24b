/*
 * Holds the shared-preferences file name that LimitUtils opens.
 */
package com.braletor.main;

public class Constant {
    /** Name of the app's own preferences file. */
    public static final String SP = "bradedex_sp";
}
