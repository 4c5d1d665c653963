/*
 * Binds listening categories to row_listening_cat rows, reusing recycled views. The title, the
 * subtitle and the value of getDialogCount each go to their own TextView.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltenor.english.audio.story.R;

import java.util.List;

import app.story.db.ListeningCat;

/**
 * Rows of the listening categories: title, description and the story count kept in createdAt.
 */
public class ListeningCatAdapter extends ArrayAdapter<ListeningCat> {
    public ListeningCatAdapter(Context context, List<ListeningCat> cats) {
        super(context, R.layout.row_listening_cat, cats);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_listening_cat, parent, false);
        }
        // The count below is turned into text with String.valueOf, because setText given a bare
        // int would treat the number as a string resource id.
        ListeningCat cat = getItem(position);
        ((TextView) convertView.findViewById(R.id.listeningCatTitle)).setText(cat.getTitle());
        ((TextView) convertView.findViewById(R.id.listeningCatSubtitle)).setText(cat.getSubtitle());
        ((TextView) convertView.findViewById(R.id.listeningCatCount)).setText(String.valueOf(cat.getDialogCount()));
        return convertView;
    }
}
