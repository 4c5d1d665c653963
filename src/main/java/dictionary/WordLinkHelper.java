package dictionary;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import app.promo.TextCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WordLinkHelper {
    private static final Pattern WORD = Pattern.compile("\\p{L}+('\\p{L}+)*");

    /**
     * Makes each word of the view's text a tap target that hands the word to the callback. The
     * text keeps its own look, so colours set on the view still show.
     */
    public static void linkWords(TextView textView, final TextCallback callback) {
        SpannableString text = new SpannableString(textView.getText());
        Matcher matcher = WORD.matcher(text);
        while (matcher.find()) {
            final String word = matcher.group();
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    callback.onResult(word);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                }
            }, matcher.start(), matcher.end(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(text);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
