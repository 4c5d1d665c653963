/*
 * Binds listening stories to row_listening_dialog rows: the title, the number from getSortOrder
 * shown as the like count, and a filled or outlined heart chosen by isLiked. When the adapter's
 * context is ListListeningDialogsActivity, tapping the heart passes the story id and both views to
 * voteDialog, which updates them; in any other context no listener is set here.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.english.audio.story.R;
import com.peltenor.english.audio.story.listening.ListListeningDialogsActivity;

import java.util.List;

import app.story.db.ListeningDialog;

/**
 * Rows of listening stories: title, like count and like button. The button votes only on the
 * stories screen.
 */
public class ListeningDialogAdapter extends ArrayAdapter<ListeningDialog> {
    public ListeningDialogAdapter(Context context, List<ListeningDialog> dialogs) {
        super(context, R.layout.row_listening_dialog, dialogs);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_listening_dialog, parent, false);
        }
        final ListeningDialog dialog = getItem(position);
        final TextView likes = convertView.findViewById(R.id.listeningDialogLikes);
        final ImageView like = convertView.findViewById(R.id.listeningDialogLike);
        ((TextView) convertView.findViewById(R.id.listeningDialogTitle)).setText(dialog.getTitle());
        // String.valueOf is used because setText(int) would read the number as a resource id.
        likes.setText(String.valueOf(dialog.getSortOrder()));
        like.setImageResource(dialog.isLiked() ? R.drawable.ic_action_favorite : R.drawable.ic_action_favorite_outline);
        // The instanceof check keeps the cast below from failing when another screen uses this
        // adapter.
        if (getContext() instanceof ListListeningDialogsActivity) {
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ListListeningDialogsActivity) getContext()).voteDialog(dialog.getId(), like, likes);
                }
            });
        }
        return convertView;
    }
}
