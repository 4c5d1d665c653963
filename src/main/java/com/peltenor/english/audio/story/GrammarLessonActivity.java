package com.peltenor.english.audio.story;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.promo.JsBridge;
import app.promo.WordLookup;
import app.story.db.GrammarLesson;

import com.welvotor.dictionarylibrary.WebViewBase;

/**
 * Shows one stored grammar lesson. "lesson_id" is a Long from the lesson list and a String from a
 * test's article link. A tapped word in the page opens the translator dialog.
 */
public class GrammarLessonActivity extends AppCompatActivity {
    WebViewBase lessonView;
    WordLookup wordLookup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lesson_reader);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Long lessonId = Long.valueOf(String.valueOf(getIntent().getExtras().get("lesson_id")));
        String title = getIntent().getStringExtra("title");
        GrammarLesson lesson = ((App) getApplication()).getDaoSession().getGrammarLessonDao().load(lessonId);
        setTitle(title != null ? title : lesson.getTitle());
        wordLookup = new WordLookup(this);
        lessonView = (WebViewBase) findViewById(R.id.lessonView);
        lessonView.setSelectionBridge(new JsBridge() {
            @Override
            @JavascriptInterface
            public void jsSelectWord(String val) {
                wordLookup.search(val);
            }
        });
        // WebViewBase puts its word selection script after "<head>", so the page has one.
        lessonView.loadDataWithBaseURL(null, "<html><head>\n</head><body>" + (lesson != null ? lesson.getText() : "") + "</body></html>", "text/html", "utf-8", null);
    }
}
