/*
 * Declares an empty public class with no fields or methods.
 */
package sos.gp;

public class Indivisual {
}
