/*
 * Shows the published listening categories stored in the local database, with an extra "Your
 * Favorite Stories" row pinned to the top, and opens the story list for whichever row is tapped.
 * The `cats` list is the adapter's backing list, so every refresh, sync and search empties and
 * refills that same object and then calls `notifyDataSetChanged`. `onCreate` must build `cats`,
 * `favoriteCat` and the adapter before `syncCats` or `refreshCatList` run, because both use them.
 * Category data comes from the server at most once per stored interval, or at once from the sync
 * menu item. Each server row is upserted by id.
 */
package com.peltenor.english.audio.story.listening;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import adapters.ListeningCatAdapter;
import app.config.ApiConfig;
import app.promo.PromoDialog;
import app.promo.VocabularyDb;
import app.story.db.DaoSession;
import app.story.db.ListeningCat;
import app.util.AppHelper;

import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.peltenor.english.audio.story.App;
import com.peltenor.english.audio.story.R;
import com.peltenor.english.audio.story.entities.ListeningCatDao;
import com.peltenor.english.audio.story.entities.ListeningDialogDao;

import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

public class ListListeningCatsActivity extends AppCompatActivity {
    ListView listView;
    /**
     * Read from the intent (default 1) and used only in the scroll-position preference key and in
     * the choice of empty-list text.
     */
    Long catId;
    DaoSession daoSession;
    ListeningCatDao catDao;
    SearchView searchView;
    /**
     * Shared with the adapter by reference, so it has to be changed in place; assigning a new list
     * would leave the adapter showing the old one.
     */
    List<ListeningCat> cats;
    private TextView noDataView;
    private ListeningCatAdapter adapter = null;
    private AppHelper prefs;

    /**
     * Row that exists only in memory, with id 0; it is never stored through `catDao`.
     */
    ListeningCat favoriteCat;
    private App app;
    /**
     * Stays null until `onResume` creates it, and is created only when online and promotions are
     * not hidden.
     */
    PromoDialog promoDialog;

    /**
     * Clears the stored promo JSON before the request, so a failed or non-200 reply leaves it
     * empty rather than holding an earlier promotion; the callback fills it asynchronously.
     */
    private void checkPromotion() {
        promoDialog.setPromoJson("");
        Ion.with(this).load("http://promotions.example/promote/v1?package=" + getPackageName())
                .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
            @Override
            public void onCompleted(Exception e, Response<String> result) {
                if (result != null && result.getHeaders().code() == 200) {
                    promoDialog.setPromoJson(result.getResult());
                }
            }
        });
    }

    /**
     * Rebuilds the list from the published rows in the database. The favorites row is put back at
     * index 0 because `clear` removed it. Its count is the number of liked stories in the whole
     * database, not in any one category.
     */
    private void refreshCatList() {
        cats.clear();
        cats.addAll(catDao.queryBuilder()
                .where(ListeningCatDao.Properties.Published.eq(1)).list());
        cats.add(0, favoriteCat);
        // the favorite entry carries the number of liked stories
        favoriteCat.setDialogCount(daoSession.getListeningDialogDao()
                .queryBuilder().where(ListeningDialogDao.Properties.Liked.eq(1)).count());
        adapter.notifyDataSetChanged();
    }

    /**
     * Clears and collapses the search box first, so the full list shown after the refresh is not
     * mistaken for search results.
     */
    private void syncCats(boolean showDialog) {
        if (searchView != null) {
            searchView.setQuery("", false);
            searchView.setIconified(true);
        }
        if (!prefs.isOnline()) return;
        // A forced call skips the time check. Otherwise the download runs only once the current
        // time has passed the stored next-sync time.
        if (System.currentTimeMillis() > this.prefs.getLong("nextSynListeningcCats")
                || showDialog) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(cats.size() == 0 ? getResources().getString(R.string.downloading_cat)
                    : getResources().getString(R.string.updating_cat));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();
            Ion.with(this).load(ApiConfig.BASE_URL + "/cats?lang=es")
                    .asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(final Exception e, final Response<String> result) {
                    if (result != null && result.getHeaders().code() == 200) {
                        //get ready for the next sync, two days from now
                        prefs.putLong("nextSynListeningcCats", System.currentTimeMillis() + 172800000L);
                        String output = result.getResult();
                        if (output == null) {
                            progressDialog.dismiss();
                            return;
                        }
                        try {
                            JSONArray items = new JSONArray(output);
                            int max = items.length();
                            for (int i = 0; i < max; i++) {
                                JSONObject json = items.getJSONObject(i);
                                // Upsert keyed on the server id: a row already stored is updated
                                // in place and a new id is inserted. Rows the server no longer
                                // sends are left untouched.
                                ListeningCat cat = catDao.load(json.getLong("id"));
                                if (cat == null) {
                                    cat = new ListeningCat();
                                }
                                cat.setId(json.getLong("id"));
                                cat.setTitle(json.getString("title"));
                                cat.setImageUrl(json.getString("thumb"));
                                cat.setSubtitle(json.getString("description"));
                                // Marks every received category as published so it passes the
                                // `Published` filter used by `refreshCatList` and search.
                                cat.setPublished(1);
                                if (catDao.load(cat.getId()) == null) {
                                    catDao.insert(cat);
                                } else {
                                    catDao.update(cat);
                                }
                            }
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        // Drops the session's cached entities so the refresh reads the rows that
                        // were just written.
                        daoSession.clear();
                        refreshCatList();
                        if (cats != null && cats.size() > 0) {
                            noDataView.setVisibility(View.GONE);
                            listView.setVisibility(View.VISIBLE);
                        } else {
                            noDataView.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs whatever the request outcome, including a failed request or a non-200
                    // reply. Any exception thrown while dismissing is ignored.
                    try {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        }
    }

    /**
     * An empty or null keyword restores the full list, including the favorites row. A non-empty
     * one searches the titles of published categories only, and the results never include the
     * favorites row.
     */
    private void searchCats(String keyword) {
        if (keyword == null || keyword.equals("")) {
            refreshCatList();
            return;
        }
        cats.clear();
        adapter.notifyDataSetChanged();
        // Spaces become SQL wildcards, so "red fox" becomes the LIKE pattern "%red%fox%", which
        // matches any title containing "red" followed later by "fox".
        keyword = keyword.replace(" ", "%");
        List<ListeningCat> found = catDao.queryBuilder()
                .where(ListeningCatDao.Properties.Published.eq(1))
                .where(ListeningCatDao.Properties.Title.like("%" + keyword + "%")).list();
        if (found == null || found.size() == 0) {
            listView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
            noDataView.setText("Sorry, we can not find any story that you want to search at this time!");
            return;
        }
        listView.setVisibility(View.VISIBLE);
        noDataView.setVisibility(View.GONE);
        if (found.size() > 50) found = found.subList(0, 49);
        if (cats == null) cats = found;
        else {
            cats.clear();
            cats.addAll(found);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // About 40 in 100 back presses show the rating prompt, unless `dontShowRate` is 1.
        // Otherwise a promo dialog, when one exists, is fetched instead of leaving. The activity
        // closes only when fetching throws or no promo dialog exists.
        if (new Random().nextInt(100) < 40 && prefs.getIntOrDefault("dontShowRate", 0) != 1) {
            prefs.showRateDialog(getPackageName());
        } else if (promoDialog != null) {
            try {
                promoDialog.fetchPromo();
            } catch (Exception ex) {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_listening_cat);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        prefs = new AppHelper(this);
        catId = getIntent().getLongExtra("cat_id", 1);
        app = (App) getApplication();
        daoSession = app.getDaoSession();
        catDao = daoSession.getListeningCatDao();
        app.loadInterstitial();
        listView = (ListView) findViewById(R.id.listCats);
        noDataView = (TextView) findViewById(R.id.noData);
        cats = catDao.queryBuilder()
                .where(ListeningCatDao.Properties.Published.eq(1)).list();
        setTitle("Learn English Listening");
        noDataView.setVisibility(View.GONE);
        // Because `&&` binds tighter than `||`, the no-data view is shown whenever the list is
        // empty, whether online or not.
        if ((cats == null || cats.size() <= 0) && !prefs.isOnline() || cats.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            if (catId.longValue() == 0L) {
                noDataView.setText(R.string.no_favorite_lesson);
            }
        }
        // Tapping this row passes `cat_id` 0, which `ListListeningDialogsActivity` treats as a
        // request for liked stories.
        favoriteCat = new ListeningCat();
        favoriteCat.setTitle("Your Favorite Stories");
        favoriteCat.setId(0L);
        cats.add(0, favoriteCat);

        adapter = new ListeningCatAdapter(this, cats);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Saves the tapped position under a key that includes `catId`; the next `onCreate`
                // scrolls back to it.
                prefs.putInt("scrollPos" + catId, position);
                Intent intent;
                intent = new Intent(ListListeningCatsActivity.this, ListListeningDialogsActivity.class);
                intent.putExtra("cat_id", cats.get(position).getId());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        listView.setSelection(prefs.getInt("scrollPos" + catId));
        // Not forced, so it downloads only when the sync interval has passed.
        syncCats(false);
        if (prefs.canShowAds()) {
            app.showBannerAd(this, prefs);
        }
        // Shows an interstitial about 39 times in 100 when ad timing allows.
        if (prefs.isAdTimeAllowed() && new Random().nextInt(100) < 39) {
            app.showInterstitialAd(this, prefs);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_screen, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        // Stores the search view that `syncCats` resets. Only a submitted query triggers a search;
        // typing alone does nothing.
        searchView = (SearchView) searchItem.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                searchCats(query);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });
        // The word-list item is hidden when the vocabulary store is empty or cannot be read.
        int vocCount = 0;
        try {
            vocCount = (new VocabularyDb(this)).getSession().getVocabularyDao().loadAll().size();
        } catch (Exception ex) {
        }
        if (vocCount <= 0) {
            menu.findItem(R.id.wordList).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sync:
                // A forced sync ignores the stored next-sync time.
                syncCats(true);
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
     * Re-reads the list on every return so the favorites count reflects likes changed in the story
     * screens. The promo dialog is recreated and rechecked on each resume while online.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshCatList();
        if (prefs.isOnline() && !ApiConfig.HIDE_PROMOTION) {
            promoDialog = new PromoDialog(this);
            checkPromotion();
        }
    }
}
