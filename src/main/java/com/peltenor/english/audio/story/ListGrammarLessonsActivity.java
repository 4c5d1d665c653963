/*
 * Lists the grammar lessons of one category, or the liked lessons when the intent's cat_id is 0,
 * and keeps a category's lessons in step with a server. onCreate reads the category and its
 * lessons from the local database. loadLessons fetches the category's lessons as a JSON array when
 * a stored next-sync time has passed or on the sync menu item. It then inserts or updates each
 * lesson, links it to the category, and refills the lessons list behind the adapter. toggleLike
 * sends one lesson's vote and stores the returned count. The catId field sets the mode for every
 * method: it keys the sync time and the saved scroll position, hides sync in favorites mode and
 * decides what onResume reloads.
 */
package com.peltenor.english.audio.story;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import adapter.GrammarLessonAdapter;
import app.config.ApiConfig;
import app.story.db.DaoSession;
import app.story.db.GrammarCat;
import app.story.db.GrammarCatLesson;
import app.story.db.GrammarLesson;
import app.util.AppHelper;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.peltenor.english.audio.story.entities.GrammarCatDao;
import com.peltenor.english.audio.story.entities.GrammarCatLessonDao;
import com.peltenor.english.audio.story.entities.GrammarLessonDao;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListGrammarLessonsActivity extends AppCompatActivity {
    DaoSession daoSession;
    GrammarLessonDao lessonDao;
    GrammarCatDao grammarCatDao;
    private TextView noDataText;
    private List<GrammarLesson> lessons;
    private AppHelper prefs;
    GrammarCat currentCat;
    ListView lessonList;
    Long catId;
    private GrammarLessonAdapter lessonAdapter = null;

    /**
     * isManual skips the time check but not the online check; with no connection the method
     * returns without any dialog or message.
     */
    private void loadLessons(boolean isManual) {
        if (!prefs.isOnline()) {
            return;
        }
        // The next-sync time is stored under a key ending in catId, so each category keeps its own
        // waiting period.
        if (System.currentTimeMillis() > prefs.getLong("nextSyncGrammarLessons_" + catId) || isManual) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            // An empty list is treated as a first download, otherwise as an update; only the
            // dialog text differs.
            progressDialog.setMessage(lessons.size() == 0 ? getResources().getString(R.string.downloading_lessons) : getResources().getString(R.string.updating_lessons));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            Ion.with(this).load(ApiConfig.BASE_URL + "/lessons/" + catId).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    // A null result or any status other than 200 changes nothing but the dialog
                    // dismissal below, and the next-sync time stays as it was, so the next
                    // automatic check tries again.
                    if (result == null || (result.getHeaders().code() != 200)) {
                    } else {
                        // 24 * 3600 * 1000 * 2 is 172,800,000 ms, 48 hours, which fits in an int.
                        // The time is stored before the body is parsed, so a malformed body still
                        // postpones the next automatic sync.
                        prefs.putLong("nextSyncGrammarLessons_" + catId, (System.currentTimeMillis() + (24 * 3600 * 1000 * 2)));
                        String jsonStr = result.getResult();
                        Log.v("result", jsonStr);
                        GrammarCatLessonDao grammarCatLessonDao = daoSession.getGrammarCatLessonDao();
                        try {
                            JSONArray jsonArray = new JSONArray(jsonStr);
                            int total = jsonArray.length();
                            for (int i = 0; i < total; i++) {
                                JSONObject temp = jsonArray.getJSONObject(i);
                                // Loading by the server id first lets an existing row be updated
                                // in place, keeping fields the JSON does not set, such as the
                                // liked flag.
                                GrammarLesson lesson = lessonDao.load(temp.getLong("id"));
                                lesson = (lesson == null ? new GrammarLesson() : lesson);
                                lesson.setId(temp.getLong("id"));
                                lesson.setTitle(temp.getString("title"));
                                lesson.setIntroImg(temp.getString("intro_img"));
                                lesson.setText(temp.getString("content"));
                                lesson.setVote(temp.getInt("vote"));
                                lesson.setPublished(temp.getInt("published"));
                                try {
                                    // A date_edit in another layout is printed and skipped,
                                    // leaving the lesson's previous updatedAt; a missing key
                                    // throws JSONException instead, which ends the whole loop.
                                    lesson.setUpdatedAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(temp.getString("date_edit")));
                                } catch (ParseException e1) {
                                    e1.printStackTrace();
                                }
                                // The row is looked up again so that insert or update is chosen by
                                // whether the id already exists.
                                if (lessonDao.load(lesson.getId()) == null) {
                                    lessonDao.insert(lesson);
                                } else {
                                    lessonDao.update(lesson);
                                }
                                // The link is matched on both category id and lesson id, so
                                // repeated syncs add no duplicate links, and a lesson already
                                // linked to another category still gets a link for this one.
                                int linkCount = grammarCatLessonDao.queryBuilder()
                                        .where(GrammarCatLessonDao.Properties.CatId.eq(currentCat.getId())).where(GrammarCatLessonDao.Properties.LessonId.eq(lesson.getId())).list().size();
                                if (linkCount == 0) {
                                    GrammarCatLesson catLesson = new GrammarCatLesson();
                                    catLesson.setGrammarCatId(currentCat.getId());
                                    catLesson.setGrammarLessonId(lesson.getId());
                                    grammarCatLessonDao.insert(catLesson);
                                }
                            }

                        } catch (JSONException e1) {
                            // A JSON error stops the loop at that item; lessons saved before it
                            // stay saved, and the list below is still refreshed.
                            e1.printStackTrace();
                        }
                        // The list is refilled in place from the category's lessons after its
                        // cached lessons are reset, then the adapter is told to redraw.
                        lessons.clear();
                        currentCat.resetLessons();
                        lessons.addAll(currentCat.getLessons());
                        lessonAdapter.notifyDataSetChanged();
                        // An empty result shows the no-data text but leaves the list's visibility
                        // as it was.
                        if (lessons != null && lessons.size() > 0) {
                            noDataText.setVisibility(View.GONE);
                            lessonList.setVisibility(View.VISIBLE);
                        } else {
                            noDataText.setVisibility(View.VISIBLE);
                        }
                    }
                    // Reached on both branches, so the dialog closes whether the request succeeded
                    // or not.
                    progressDialog.dismiss();
                }

            });
        }
    }

    /**
     * Flips the liked flag and sends the vote. It returns false only when offline. The flag is
     * flipped on the entity before the request, persisted by the update after a 200 response and
     * flipped back otherwise.
     */
    public boolean toggleLike(Long lessonId, final ImageView likeImage, final TextView likeCountText) {
        if (prefs.isOnline()) {
            // The lesson is used without a null check, so it must already exist in the local
            // database.
            final GrammarLesson lesson = lessonDao.load(lessonId);
            lesson.setLiked(!lesson.getLiked());
            // The vote sent is the new state: a lesson that was not liked sends 1, a liked one
            // sends 0.
            final String vote = lesson.getLiked() ? "1" : "0";
            Log.v("link", ApiConfig.BASE_URL + "/vote?id=" + lesson.getId() + "&vote=" + vote);
            Ion.with(this).load(ApiConfig.BASE_URL + "/vote?id=" + lesson.getId() + "&vote=" + vote).asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    if (result != null && result.getHeaders().code() == 200) {
                        likeImage.setImageResource(lesson.getLiked() ? R.drawable.ic_action_favorite : R.drawable.ic_action_favorite_outline);
                        // The response body is taken as the new total vote count; Integer.valueOf
                        // throws NumberFormatException if the body is not a plain integer.
                        likeCountText.setText(result.getResult().toString());
                        lesson.setVote(Integer.valueOf(result.getResult().toString()));
                        lessonDao.update(lesson);
                        // With a count of 3 after liking, the toast reads You and 2 others; a
                        // count of 1 gives the first-liker message.
                        prefs.showToastMessage(lesson.getLiked() ? (lesson.getVote() > 1 ? "You and " + (lesson.getVote() - 1) + " others like this this lesson!" : "You are the first one like this lesson!") : "This lesson is removed from your favorites!");
                    } else {
                        // A vote that did not go through takes the flip back, as the database has it.
                        lesson.setLiked(!lesson.getLiked());
                    }
                }
            });
        } else {
            prefs.showToastMessage("Please connect to internet to vote this lesson!");
            // Offline, nothing is flipped or sent; a true return only means the request was
            // started, not that it succeeded.
            return false;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_lesson);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = new AppHelper(this);
        // A missing cat_id extra falls back to 1, so only an explicit 0 opens favorites mode.
        catId = getIntent().getLongExtra("cat_id", 1);

        daoSession = ((App) getApplication()).getDaoSession();
        lessonDao = daoSession.getGrammarLessonDao();
        grammarCatDao = daoSession.getGrammarCatDao();

        lessonList = (ListView) findViewById(R.id.listLessons);
        noDataText = (TextView) findViewById(R.id.noData);
        if (catId != 0) {
            // The category is used without a null check, so its id must exist locally, as its
            // name, level and lessons are read next.
            currentCat = grammarCatDao.load(catId);
            lessons = currentCat.getLessons();
            // Called before lessonAdapter is created; the adapter is only used inside the request
            // callback.
            loadLessons(false);
            setTitle("English Grammar - " + currentCat.getName());
            // Categories with a level above 5 get a footer button that opens
            // ListGrammarTestActivity for the same cat_id.
            if (currentCat.getLevel() > 5) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                View footer = inflater.inflate(R.layout.btn_grammar_test, null, false);
                footer.findViewById(R.id.btnToTest).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent testsIntent = new Intent(ListGrammarLessonsActivity.this, ListGrammarTestActivity.class);
                        testsIntent.putExtra("cat_id", catId);
                        startActivity(testsIntent);
                        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                    }
                });
                lessonList.addFooterView(footer);
            }
        } else {
            // In favorites mode currentCat stays null, which onResume uses to tell the modes
            // apart.
            lessons = lessonDao.queryBuilder().where(GrammarLessonDao.Properties.Liked.eq(true)).list();
            setTitle("English Grammar Favorite lessons");
        }
        noDataText.setVisibility(View.GONE);

        lessonAdapter = new GrammarLessonAdapter(this, lessons);
        // Because && binds tighter than ||, the no-data text shows whenever the list is empty,
        // online or not; in favorites mode it gets its own message.
        if ((lessons == null || lessons.size() <= 0) && !prefs.isOnline() || lessons.size() == 0) {
            noDataText.setVisibility(View.VISIBLE);
            if (catId == 0) {
                noDataText.setText(R.string.no_favorite_lesson);
            }
        }
        lessonList.setAdapter(lessonAdapter);

        lessonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is saved under a key per category and restored by
                // setSelection below when the screen is created again.
                prefs.putInt("scrollGrammarLessonPos" + catId, position);
                Intent intent = new Intent(ListGrammarLessonsActivity.this, GrammarLessonActivity.class);
                intent.putExtra("lesson_id", lessons.get(position).getId());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        lessonList.setSelection(prefs.getInt("scrollGrammarLessonPos" + catId));
        if (prefs.canShowAds()) {
            ((App) getApplication()).showBannerAd(this, prefs);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main_screen, menu);

        // Getting the instance of SearchManager
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        // Getting the SearchView
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Getting the SearchableInfo
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Show a submit button in the search field
        searchView.setSubmitButtonEnabled(true);

        // Sync is hidden in favorites mode, since loadLessons fetches by catId and reads
        // currentCat, which is null there.
        if (catId == 0) {
            menu.findItem(R.id.sync).setVisible(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                prefs.shareApp(getString(R.string.share_app_title), getString(R.string.share_app_content));
                return true;
            case R.id.sync:
                // A manual sync ignores the waiting period but still needs a connection.
                loadLessons(true);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In category mode the category's cached lessons are reset; in favorites mode the session
        // is cleared and the liked lessons are queried again into the same list before the adapter
        // redraws.
        if (currentCat != null) {
            currentCat.resetLessons();
        } else {
            lessons.clear();
            daoSession.clear();
            lessons.addAll(lessonDao.queryBuilder().where(GrammarLessonDao.Properties.Liked.eq(true)).list());
        }
        lessonAdapter.notifyDataSetChanged();
    }
}
