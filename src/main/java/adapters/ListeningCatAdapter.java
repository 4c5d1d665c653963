package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltenor.english.audio.story.R;

import java.util.List;

import app.story.db.ListeningCat;

/**
 * Rows of the listening categories: title, description and the story count kept in createdAt.
 */
public class ListeningCatAdapter extends BaseAdapter {
    private Context context;
    private List<ListeningCat> cats;

    public ListeningCatAdapter(Context context, List<ListeningCat> cats) {
        this.context = context;
        this.cats = cats;
    }

    @Override
    public int getCount() {
        return cats.size();
    }

    @Override
    public Object getItem(int position) {
        return cats.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_listening_cat, parent, false);
        }
        ListeningCat cat = cats.get(position);
        ((TextView) convertView.findViewById(R.id.listeningCatTitle)).setText(cat.getTitle());
        ((TextView) convertView.findViewById(R.id.listeningCatSubtitle)).setText(cat.getSubtitle());
        ((TextView) convertView.findViewById(R.id.listeningCatCount)).setText(String.valueOf(cat.getCreatedAt()));
        return convertView;
    }
}
