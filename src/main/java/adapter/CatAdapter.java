/*
 * Fills a list with grammar categories: each row inflates row_grammar_cat, or reuses the recycled
 * row, and sets its catName text to that category's name. The list passed in is the adapter's
 * backing data, so rows follow its order.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltenor.english.audio.story.R;

import app.story.db.GrammarCat;

import java.util.List;

/**
 * Grammar categories, one row per category name.
 */
public class CatAdapter extends ArrayAdapter<GrammarCat> {

    public CatAdapter(Context context, List<GrammarCat> cats) {
        super(context, R.layout.row_grammar_cat, cats);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_grammar_cat, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.catName)).setText(getItem(position).getName());
        return convertView;
    }
}
