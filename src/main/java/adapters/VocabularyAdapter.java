package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import data.SavedWord;

/**
 * One row per saved word, showing the word. The list is shared with the caller, who changes its
 * contents and calls notifyDataSetChanged().
 */
public class VocabularyAdapter extends ArrayAdapter<SavedWord> {

    public VocabularyAdapter(Context context, List<SavedWord> words) {
        super(context, android.R.layout.simple_list_item_1, words);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = (TextView) super.getView(position, convertView, parent);
        row.setText(getItem(position).getWord());
        return row;
    }
}
