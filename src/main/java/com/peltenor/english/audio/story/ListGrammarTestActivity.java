/*
 * Shows the test pages of one grammar category, one page per 15 questions. onCreate loads the
 * category named by the cat_id extra, builds the adapter with a page count of 0 and calls
 * loadTestCounts. That method asks the server for the category's question count and passes the
 * page count to the adapter. A count of 0 goes straight to GrammarTestByCatActivity with settings
 * from preferences instead. Tapping a page opens that same activity with the category and the page
 * position.
 */
package com.peltenor.english.audio.story;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import adapter.GrammarTestAdapter;
import app.story.db.DaoSession;
import app.story.db.GrammarCat;
import app.util.AppHelper;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.peltenor.english.audio.story.entities.GrammarCatDao;
import com.peltenor.english.audio.story.entities.GrammarLessonDao;

@SuppressLint("HandlerLeak")
public class ListGrammarTestActivity extends AppCompatActivity {
    DaoSession daoSession;
    GrammarLessonDao lessonDao;
    GrammarCatDao grammarCatDao;
    AppHelper prefs;
    GrammarCat currentCat;
    Long catId;
    ListView testList;
    int pageCount = 0;
    private GrammarTestAdapter testAdapter = null;

    /**
     * The list and the no-data view are both hidden first; offline, nothing is requested and both
     * stay hidden.
     */
    private void loadTestCounts() {
        testList.setVisibility(View.GONE);
        findViewById(R.id.noData).setVisibility(View.GONE);
        if (prefs.isOnline()) {
            Ion.with(this).load("http://lessons.example/apiv1/api/grammar/numb-cat-questions/" + catId).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    // A failed request shows the no-data view and leaves the list hidden.
                    if (result == null || (result.getHeaders().code() != 200)) {
                        findViewById(R.id.noData).setVisibility(View.VISIBLE);
                    } else {
                        testList.setVisibility(View.VISIBLE);
                        // The body must be a plain integer, or Integer.valueOf throws
                        // NumberFormatException.
                        int counts = Integer.valueOf(result.getResult());
                        if (counts == 0) {
                            openTestByCat();
                            return;
                        }
                        // 15 questions per test page
                        pageCount = (int) Math.ceil(counts / 15.0);
                        // Rounding up keeps a partial last page: 31 questions give ceil(2.07) = 3
                        // pages, 30 give 2.
                        testAdapter.setPageCount(pageCount);
                        testAdapter.notifyDataSetChanged();
                    }
                }

            });
        }
    }

    /**
     * Reads the test settings from preferences, defaulting to 25 questions, category 0 and level
     * 0, and starts the test in a new task.
     */
    public void openTestByCat() {
        Intent testIntent = new Intent(this, GrammarTestByCatActivity.class);
        testIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int number = prefs.getIntOrDefault("testnumber", 25);
        int category = prefs.getIntOrDefault("category", 0);
        int level = prefs.getIntOrDefault("level", 0);
        testIntent.putExtra("number", number);
        testIntent.putExtra("category", category);
        testIntent.putExtra("level", level);
        startActivity(testIntent);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * Takes a View so it fits a click handler's signature; it only repeats the count request.
     */
    public void loadTests(View v) {
        loadTestCounts();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        prefs = new AppHelper(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_tests);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        catId = getIntent().getLongExtra("cat_id", 1);
        daoSession = ((App) getApplication()).getDaoSession();
        lessonDao = daoSession.getGrammarLessonDao();
        grammarCatDao = daoSession.getGrammarCatDao();
        // The category is used without a null check, as its name is read for the title.
        currentCat = grammarCatDao.load(catId);
        setTitle("Grammar Test - " + currentCat.getName());
        testList = (ListView) findViewById(R.id.listTests);
        // The adapter starts with 0 pages and gets the real count when the request returns.
        testAdapter = new GrammarTestAdapter(this, pageCount);
        testAdapter.setCat(currentCat);
        testList.setAdapter(testAdapter);
        testList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ListGrammarTestActivity.this, GrammarTestByCatActivity.class);
                intent.putExtra("cat_id", catId);
                // The list position is passed to the test screen as the page index.
                intent.putExtra("position", position);
                startActivity(intent);
            }
        });
        loadTestCounts();
        if (prefs.canShowAds()) {
            ((App) getApplication()).showBannerAd(this, prefs);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Before the count arrives there is nothing to redraw.
        if (pageCount > 0) {
            testAdapter.notifyDataSetChanged();
        }
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
