/*
 * Holds one int constant as a public static final field.
 */
package app.promo;

public final class LayoutId {
    public static final int value = 2130903042;
}
