/*
 * Lists the stories of one category, or every liked story when `cat_id` is 0, and opens the player
 * for the tapped story. In category mode `dialogs` starts as the category's cached to-many list
 * from greenDAO. Sync and the empty search refill it by calling `resetDialogs` and then
 * `getDialogs`, so the next read comes from the database. `syncDialogs` downloads the category's
 * stories, upserts them, links each to the category through `ListeningCatDialog` rows, and stores
 * the resulting count on the category. `voteDialog` toggles a story's liked flag and keeps the
 * like count returned by the server.
 */
package com.peltenor.english.audio.story.listening;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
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

import adapters.ListeningDialogAdapter;
import app.config.ApiConfig;
import app.promo.VocabularyDb;
import app.story.db.DaoSession;
import app.story.db.ListeningCat;
import app.story.db.ListeningCatDialog;
import app.story.db.ListeningDialog;
import app.util.AppHelper;

import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.peltenor.english.audio.story.App;
import com.peltenor.english.audio.story.R;
import com.peltenor.english.audio.story.entities.ListeningCatDao;
import com.peltenor.english.audio.story.entities.ListeningCatDialogDao;
import com.peltenor.english.audio.story.entities.ListeningDialogDao;
import com.peltenor.english.audio.story.entities.ListeningQuestionDao;
import com.peltenor.english.audio.story.service.DownloadListeningService;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

public class ListListeningDialogsActivity extends AppCompatActivity {
    ListView listView;
    /**
     * 0 selects favorites mode: there is no current category, and the sync menu item is hidden.
     */
    Long catId;
    DaoSession daoSession;
    ListeningDialogDao dialogDao;
    ListeningCatDao catDao;
    ListeningQuestionDao questionDao;
    /**
     * Backing list of the adapter. In category mode it is at first the same object that
     * `currentCat.getDialogs()` returned.
     */
    List<ListeningDialog> dialogs;
    SearchView searchView;
    private TextView noDataView;
    private ListeningDialogAdapter adapter = null;
    private AppHelper prefs;
    /**
     * Null in favorites mode; set only when the category row exists.
     */
    ListeningCat currentCat;
    private App app;

    /**
     * The next-sync time is stored per category (the key ends with `catId`), so each category
     * waits out its own interval. A forced call ignores it.
     */
    private void syncDialogs(boolean force) {
        if (searchView != null) searchView.setQuery("", false);
        if (!prefs.isOnline()) return;
        if (System.currentTimeMillis() > prefs.getLong("nextSyncListeningDialogs_" + catId)
                || force) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            // Stays empty for an empty list, so the server is asked for everything. Otherwise it
            // holds the created time of the first listed story in "yyyy-MM-dd HH:mm:ss" form; a
            // missing created time throws, is caught, and leaves it empty.
            String maxDate = "";
            if (this.dialogs.size() == 0) {
                progressDialog.setMessage(getResources().getString(R.string.downloading_dialogs));
            } else {
                progressDialog.setMessage(getResources().getString(R.string.updating_dialogs));
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    maxDate = dateFormat.format(this.dialogs.get(0).getCreatedAt());
                } catch (NullPointerException ex) {
                }
            }
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            // The URI builder percent-encodes the space and colons of the date in the query
            // string.
            String url = Uri.parse(ApiConfig.BASE_URL + "/stories/" + catId)
                    .buildUpon()
                    .appendQueryParameter("max_date", maxDate)
                    .build().toString();
            Ion.with(this).load(url)
                    .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(final Exception e, final Response<String> result) {
                    if (result != null && result.getHeaders().code() == 200) {
                        //get ready for the next sync, two days from now
                        prefs.putLong("nextSyncListeningDialogs_" + catId,
                                System.currentTimeMillis() + 172800000L);
                        String output = result.getResult();
                        if (output == null) {
                            progressDialog.dismiss();
                            return;
                        }
                        ListeningCatDialogDao catDialogDao = daoSession.getListeningCatDialogDao();
                        try {
                            JSONArray items = new JSONArray(output);
                            int max = items.length();
                            for (int i = 0; i < max; i++) {
                                JSONObject json = items.getJSONObject(i);
                                ListeningDialog dialog = dialogDao.load(json.getLong("id"));
                                if (dialog == null) {
                                    dialog = new ListeningDialog();
                                }
                                // Reply keys do not share the entity field names: "liked" feeds
                                // sortOrder, "status" position, "duration" audioLength, "image"
                                // audioUrl and "size" audioSize.
                                dialog.setId(json.getLong("id"));
                                dialog.setTitle(json.getString("title"));
                                dialog.setText(json.getString("audio"));
                                dialog.setTranslation(json.getString("dialog").replace("/\"/g", "\\\""));
                                dialog.setSortOrder(json.getInt("liked"));
                                dialog.setPosition(json.getInt("status"));
                                dialog.setAudioLength(json.getInt("duration"));
                                dialog.setAudioUrl(json.getString("image"));
                                // A URL shorter than 5 characters, such as a 4-character string,
                                // is replaced by the category's image URL.
                                if (dialog.getAudioUrl() != null && dialog.getAudioUrl().length() < 5) {
                                    dialog.setAudioUrl(currentCat.getImageUrl());
                                }
                                dialog.setAudioSize(json.getLong("size"));
                                // When parsing fails, `createdAt` is left as it was: the old value
                                // for a stored row and unset for a new one.
                                try {
                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    dialog.setCreatedAt(sdf.parse(json.getString("updated")));
                                } catch (ParseException ex) {
                                    ex.printStackTrace();
                                }
                                // Upsert keyed on the server id, the same way categories are
                                // stored.
                                if (dialogDao.load(json.getLong("id")) == null) {
                                    dialogDao.insert(dialog);
                                } else {
                                    dialogDao.update(dialog);
                                }
                                // link the dialog to the category if needed
                                List<ListeningCatDialog> catDialogs = catDialogDao.queryBuilder()
                                        .where(ListeningCatDialogDao.Properties.CatId.eq(currentCat.getId()))
                                        .where(ListeningCatDialogDao.Properties.DialogId.eq(dialog.getId())).list();
                                // The lookup ensures that a repeated sync adds no second link row
                                // for the same category and story.
                                if (catDialogs.size() == 0) {
                                    ListeningCatDialog catDialog = new ListeningCatDialog();
                                    catDialog.setListeningCatId(currentCat.getId());
                                    catDialog.setListeningDialogId(dialog.getId());
                                    catDialogDao.insert(catDialog);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // The cached list is dropped before `dialogs` is cleared. That way
                        // `getDialogs` loads a new list from the database instead of handing back
                        // the object that is about to be emptied.
                        currentCat.resetDialogs();
                        if (dialogs.size() != 0) {
                            currentCat.resetDialogs();
                        }
                        dialogs.clear();
                        dialogs.addAll(currentCat.getDialogs());
                        adapter.notifyDataSetChanged();
                        if (dialogs != null && dialogs.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                            // The story count is written back to the category row only when at
                            // least one story is listed.
                            currentCat.setDialogCount(dialogs.size());
                            catDao.update(currentCat);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Reached on every outcome except a null body, which has already dismissed the
                    // dialog above.
                    progressDialog.dismiss();
                }
            });
        }
    }

    /**
     * An empty keyword restores the category's full list, the same way sync does. In favorites
     * mode `currentCat` is null, so that path throws; the submit listener catches and ignores the
     * exception.
     */
    private void searchDialogs(String keyword) {
        if (keyword == null || keyword.equals("")) {
            listView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            if (dialogs.size() != 0) currentCat.resetDialogs();
            dialogs.clear();
            dialogs.addAll(currentCat.getDialogs());
            adapter.notifyDataSetChanged();
            return;
        }
        noDataView.setText("Searching...");
        // Spaces become wildcards: "old man" becomes the LIKE pattern "%old%man%".
        keyword = keyword.replace(" ", "%");
        org.greenrobot.greendao.query.QueryBuilder<ListeningDialog> qb = dialogDao.queryBuilder();
        // Title matches are joined with the link table and limited to the current category. The
        // raw ordering uses `T`, greenDAO's alias for the main table, to sort by title ascending
        // and then by update time, newest first.
        qb.where(ListeningDialogDao.Properties.Title.like("%" + keyword + "%"))
                .join(ListeningCatDialog.class, ListeningCatDialogDao.Properties.DialogId)
                .where(ListeningCatDialogDao.Properties.CatId.eq(catId));
        qb.orderRaw("T.'TITLE' ASC,T.'UPDATED_AT' DESC");
        List<ListeningDialog> resultTitle = qb.build().list();
        // When nothing matches inside the category, falls back to title matches from any category,
        // at most 40.
        if (resultTitle == null || resultTitle.size() <= 0) {
            resultTitle = dialogDao.queryBuilder().where(ListeningDialogDao.Properties.Title.like("%" + keyword + "%")).limit(40).list();
        } else {
            // Otherwise up to 40 title matches from any category are appended after the category
            // hits, without the ones already found.
            List<ListeningDialog> resultText = dialogDao.queryBuilder().where(ListeningDialogDao.Properties
                    .Title.like("%" + keyword + "%")).limit(40).list();
            // only add the ones not already found in this category
            resultText.removeAll(resultTitle);
            resultTitle.addAll(resultText);
        }
        if (resultTitle == null || resultTitle.size() == 0) {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setText("Sorry, we can not find any story that you want to search at this time!");
            return;
        }
        listView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        // The list shown is capped at 50 rows.
        if (resultTitle.size() > 50) resultTitle = resultTitle.subList(0, 50);
        // Only when `dialogs` is null is a new adapter created and attached. Otherwise the
        // existing backing list is refilled in place.
        if (dialogs == null) {
            dialogs = resultTitle;
            adapter = new ListeningDialogAdapter(this, dialogs);
            listView.setAdapter(adapter);
        } else {
            dialogs.clear();
            dialogs.addAll(resultTitle);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_dialogs);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        prefs = new AppHelper(this);
        // Defaults to 1 when the intent carries no `cat_id`.
        catId = getIntent().getLongExtra("cat_id", 1);
        app = (App) getApplication();
        daoSession = app.getDaoSession();
        dialogDao = daoSession.getListeningDialogDao();
        catDao = daoSession.getListeningCatDao();
        questionDao = daoSession.getListeningQuestionDao();
        listView = (ListView) findViewById(R.id.listLessons);
        noDataView = (TextView) findViewById(R.id.noData);
        // A category id that is not stored locally shows a toast and leaves at once. The `return`
        // skips the rest of setup, including the adapter.
        if (catId.longValue() != 0L) {
            currentCat = catDao.load(catId);
            if (currentCat != null) {
                dialogs = currentCat.getDialogs();
                syncDialogs(false);
            } else {
                prefs.showToastMessage("Please sync the categories by click on sync button on top!");
                super.onBackPressed();
                return;
            }
            setTitle(currentCat.getTitle() + " - English Audio Stories");
        } else {
            // Favorites mode: all liked stories from every category, with no sync.
            dialogs = dialogDao.queryBuilder()
                    .where(ListeningDialogDao.Properties.Liked.eq(true)).list();
            setTitle("English Audio Story - Favorite Stories");
        }
        noDataView.setVisibility(View.GONE);
        adapter = new ListeningDialogAdapter(this, dialogs);
        // `&&` binds tighter than `||`, so an empty list shows the no-data view whether online or
        // not. Only favorites mode gets the dedicated empty text.
        if ((dialogs == null || dialogs.size() <= 0) && !prefs.isOnline() || dialogs.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            if (catId.longValue() == 0L) {
                noDataView.setText(R.string.no_favorite_lesson);
            }
        }

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The saved position is kept per category and restored by `setSelection` the next
                // time this screen is created.
                prefs.putInt("scrollListeningDialogs" + catId, position);
                Intent intent;
                intent = new Intent(ListListeningDialogsActivity.this, ListeningActivity.class);
                intent.putExtra("dialog_id", dialogs.get(position).getId());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        listView.setSelection(prefs.getInt("scrollListeningDialogs" + catId));
        //ad service
        if (prefs.canShowAds()) {
            app.showBannerAd(this, prefs);
        }
        // Saves the category id for `DownloadListeningService` before starting it.
        prefs.putLong("listeningLearningCatId", catId);
        startService(new Intent(getBaseContext(), DownloadListeningService.class));
        // Shows an interstitial about 10 times in 100 when ad timing allows.
        if (prefs.isAdTimeAllowed() && new Random().nextInt(100) < 10) {
            app.showInterstitialAd(this, prefs);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_screen, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try {
                    searchDialogs(query);
                } catch (Exception ex) {

                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // Favorites mode has no server endpoint to sync from, so the sync item is hidden.
        if (catId.longValue() == 0L) {
            menu.findItem(R.id.sync).setVisible(false);
        }
        int vocCount = 0;
        try {
            vocCount = (new VocabularyDb(this)).getSession().getVocabularyDao().loadAll().size();
        } catch (Exception ex) {
        }
        // The word-list item is hidden when the vocabulary store is empty or cannot be read.
        if (vocCount <= 0) {
            menu.findItem(R.id.wordList).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sync:
                // Forces a download regardless of the stored next-sync time.
                syncDialogs(true);
                return true;
            case R.id.share:
                prefs.shareApp(getString(R.string.share_app_title), getString(R.string.share_app_content));
                return true;
            case R.id.wordList:
                startActivity(new Intent(this, ListVocDicActivity.class));
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * In category mode only the cached to-many list is dropped, and `dialogs` keeps its rows. In
     * favorites mode the session cache is cleared, so liked flags changed in the player are read
     * again before the list is refilled.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (currentCat != null) {
            currentCat.resetDialogs();
        } else {
            dialogs.clear();
            daoSession.clear();
            dialogs.addAll(dialogDao.queryBuilder()
                    .where(ListeningDialogDao.Properties.Liked.eq(true)).list());
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Flips the liked flag on the loaded entity before sending the vote. It returns true once the
     * request is sent, and false (after a toast) when offline. The reply body is read as the
     * story's new like count; for example, a reply of "3" on a like shows "You and 2 others…". The
     * heart icon, count text and stored row are updated only in the 200 callback.
     */
    public boolean voteDialog(final Long id, final ImageView imageView, final TextView tvSortOrder) {
        if (prefs.isOnline()) {
            final ListeningDialog dialog = dialogDao.load(id);
            dialog.setLiked(!dialog.isLiked());
            String isVote = dialog.isLiked() ? "1" : "0";
            String link = ApiConfig.BASE_URL + "/vote?id=" + dialog.getId() + "&vote=" + isVote;
            Log.v("link", link);
            Ion.with(this).load(link)
                    .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(final Exception e, final Response<String> result) {
                    if (result != null && result.getHeaders().code() == 200) {
                        imageView.setImageResource(dialog.isLiked()
                                ? R.drawable.ic_action_favorite : R.drawable.ic_action_favorite_outline);
                        tvSortOrder.setText(result.getResult().toString());
                        dialog.setSortOrder(Integer.valueOf(result.getResult().toString()));
                        dialogDao.update(dialog);
                        if (dialog.isLiked()) {
                            if (dialog.getSortOrder() > 1) {
                                prefs.showToastMessage("You and " + (dialog.getSortOrder() - 1) + " others like this this lesson!");
                            } else {
                                prefs.showToastMessage("You are the first one like this lesson!");
                            }
                        } else {
                            prefs.showToastMessage("This lesson is removed from your favorites!");
                        }
                    }
                }
            });
            return true;
        }
        prefs.showToastMessage("Please connect to internet to vote this lesson!");
        return false;
    }

    @Override
    public void finish() {
        // Calls the application's `cleanUp` each time this screen finishes, before the normal
        // finish.
        app.cleanUp();
        super.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
