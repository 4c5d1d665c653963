/*
 * Holds the int that PromoDialog passes to the dialog's applyStyle call.
 */
package app.promo;

public final class StyleId {
    public static final int value = 2130772006;
}
