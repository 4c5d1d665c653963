/*
 * Collects as constants the view ids used inside the promo dialog, the custom toast and the
 * vocabulary list layout, so code in this package refers to them through one class.
 */
package app.promo;

public final class ViewId {
    public static final int promoTitle = R.id.promo_title;
    public static final int promoImage = R.id.promo_image;
    public static final int promoDescription = R.id.promo_description;
    public static final int promoGroupButton = R.id.promo_group_button;
    public static final int promoAppButton = R.id.promo_app_button;
    public static final int promoExitButton = R.id.promo_exit_button;
    public static final int toastRoot = R.id.toast_layout_root;
    public static final int toastText = R.id.text;
    public static final int vocListView = R.id.voc_list_view;
    public static final int emptyView = R.id.empty_view;
    public static final int sync = R.id.sync;
    public static final int clear = R.id.clear;
}
