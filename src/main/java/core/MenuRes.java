/*
 * Holds one menu resource id as a constant for other packages.
 */
package core;

import com.peltenor.english.audio.story.R;

public final class MenuRes {
    public static final int value = R.menu.menu_list_voc_dic;
}
