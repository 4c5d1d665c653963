/*
 * Holds one int constant as a public static final field.
 */
package app.promo;

public final class ColorId {
     public static final int value = 2131558403;
}
