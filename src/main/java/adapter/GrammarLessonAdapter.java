/*
 * Binds grammar lessons to row_grammar_lesson rows: the title, a filled or outlined heart chosen
 * by getLiked(), and the vote count. Tapping the heart calls toggleLike on the hosting activity
 * with the lesson id and the two row views, so that activity can update them; the adapter changes
 * no lesson state itself.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.peltenor.english.audio.story.ListGrammarLessonsActivity;
import com.peltenor.english.audio.story.R;

import app.story.db.GrammarLesson;

import java.util.List;

/**
 * Grammar lessons: title, like button and vote count. The like button hands the lesson to
 * ListGrammarLessonsActivity.toggleLike.
 */
public class GrammarLessonAdapter extends ArrayAdapter<GrammarLesson> {

    public GrammarLessonAdapter(Context context, List<GrammarLesson> lessons) {
        super(context, R.layout.row_grammar_lesson, lessons);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_grammar_lesson, parent, false);
        }
        final GrammarLesson lesson = getItem(position);
        final ImageView likeImage = (ImageView) convertView.findViewById(R.id.likeImage);
        final TextView likeCount = (TextView) convertView.findViewById(R.id.likeCount);
        ((TextView) convertView.findViewById(R.id.lessonTitle)).setText(lesson.getTitle());
        likeImage.setImageResource(lesson.getLiked() ? R.drawable.ic_action_favorite : R.drawable.ic_action_favorite_outline);
        // Integer.toString is needed because setText given a bare int would look the number up as
        // a string resource id.
        likeCount.setText(Integer.toString(lesson.getVote()));
        // A new listener is set on every bind, so a recycled row never keeps the previous lesson's
        // id. The cast fails unless the adapter's context is a ListGrammarLessonsActivity.
        likeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListGrammarLessonsActivity) getContext()).toggleLike(lesson.getId(), likeImage, likeCount);
            }
        });
        return convertView;
    }
}
