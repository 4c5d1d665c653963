/*
 * Exposes the promo dialog, toast and vocabulary list layout ids.
 */
package app.promo;

public final class LayoutRes {
    public static final int promoDialog = R.layout.promo_dialog;
    public static final int customToast = R.layout.toast;
    public static final int listVocDic = R.layout.list_voc_dic;
}
