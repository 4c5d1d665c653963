/*
 * Exposes the promo placeholder drawable id as a constant.
 */
package app.promo;

public final class DrawableId {
    public static final int placeholder = R.drawable.promo_placeholder;
}
