package views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.promo.TextCallback;
import dictionary.WordLinkHelper;
import listeners.SaveWordListener;

/**
 * One entry of the lookup's meanings: the phrase's text, then the text of each of its meanings.
 * Every word in them is a tap target for the callback.
 */
public class MeaningView extends LinearLayout {
    SaveWordListener saveWordListener;

    public MeaningView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public void bind(JsonObject phrase, JsonElement meanings, TextCallback callback) {
        if (phrase != null) {
            addText(phrase.get("text").getAsString(), callback);
        }
        if (meanings != null) {
            for (JsonElement meaning : meanings.getAsJsonArray()) {
                addText(meaning.getAsJsonObject().get("text").getAsString(), callback);
            }
        }
    }

    private void addText(String text, TextCallback callback) {
        TextView textView = new TextView(getContext());
        textView.setText(text);
        WordLinkHelper.linkWords(textView, callback);
        addView(textView);
    }

    public void setSaveWordListenner(SaveWordListener listener) {
        saveWordListener = listener;
    }
}
