/*
 * Holds the int that PromoDialog passes as the dialog title.
 */
package app.promo;

public final class StringId {
    public static final int value = 2131820780;
}
