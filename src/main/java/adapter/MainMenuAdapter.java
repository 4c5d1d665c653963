/*
 * Feeds the home grid from a list of section title strings. Each cell inflates row_main_menu once,
 * then reuses recycled cells and sets menuTitle to the title at its position, so the grid's order
 * is the list's order.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltenor.english.audio.story.R;

import java.util.List;

/**
 * Home grid: one tile per section title.
 */
public class MainMenuAdapter extends ArrayAdapter<String> {

    public MainMenuAdapter(Context context, List<String> items) {
        super(context, R.layout.row_main_menu, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_main_menu, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.menuTitle)).setText(getItem(position));
        return convertView;
    }
}
