/*
 * Lists published grammar categories from the local DAO store, with a "Favorite Lessons" entry (id
 * 0) added at the top, and opens the lessons screen for the tapped category. onCreate loads the
 * stored rows, builds the adapter over the cats list, restores the saved scroll position and calls
 * syncCats without force. syncCats runs only when online and past the stored next-sync time, or
 * when forced from the menu. It downloads the category JSON, inserts or updates each row by id,
 * refills cats in place and refreshes the adapter.
 */
package com.peltenor.english.audio.story;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import adapter.CatAdapter;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;
import com.peltenor.english.audio.story.entities.GrammarCatDao;

import app.config.ApiConfig;

import app.story.db.DaoSession;
import app.story.db.GrammarCat;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppHelper;

public class ListGrammarCatsActivity extends AppCompatActivity {

    private AppHelper utils;

    private CatAdapter adapter = null;

    DaoSession daoSession;
    GrammarCatDao grammarCatDao;
    private List<GrammarCat> cats;
    ListView catList;
    /**
     * Taken from the "cat_id" extra (default 1) and used only as part of the key for the saved
     * scroll position.
     */
    Long catId;
    private TextView noDataView;


    private void syncCats(boolean force){
        if(!utils.isOnline()){
            return;
        }
        // The stored time blocks automatic syncs until it has passed; force lets the menu's sync
        // item skip that wait.
        if(System.currentTimeMillis() <= utils.getLong("nextSynGrammarcCats")) {
            if(!force) return;
        }
        final ProgressDialog dialog = new ProgressDialog(this);
        String message = getResources().getString(R.string.updating_cat);
        if(cats.size() == 0) {
            message = getResources().getString(R.string.downloading_cat);
        }
        dialog.setMessage(message);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setIndeterminate(true);
        dialog.show();
        Ion.with(this)
                .load(ApiConfig.BASE_URL + "/cats")
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String> >() {
                    @Override
                    public void onCompleted(Exception e, Response<String>  response) {
                        // A null response or any status other than 200 leaves the stored data and
                        // the list as they are; the dialog is still dismissed below.
                        if(response != null && response.getHeaders().code() == 200) {

                            // next sync allowed after two days
                            utils.putLong("nextSynGrammarcCats", System.currentTimeMillis() + 172800000L);
                            String data = response.getResult();
                            Log.v("result", data);
                        try {
                            JSONArray rootData = new JSONArray(data);
                            for (int i = 0, l = rootData.length(); i < l; i++) {
                                JSONObject json = rootData.getJSONObject(i);
                                GrammarCat cat = new GrammarCat();
                                cat.setId(json.getLong("id"));
                                cat.setName(json.getString("title"));
                                cat.setPublished(json.getInt("published"));
                                // The "questions" field is stored through setLevel.
                                cat.setLevel(json.getInt("questions"));

                                // Inserts or updates by id, so a category that was downloaded
                                // before is overwritten instead of duplicated.
                                if (grammarCatDao.load(cat.getId()) == null) {
                                    grammarCatDao.insert(cat);
                                } else {
                                    grammarCatDao.update(cat);
                                }
                            }
                        } catch (JSONException ex) {
                                // A parse error stops the loop, but rows already saved are kept
                                // and the list is still rebuilt from the store below.
                                ex.printStackTrace();
                        }
                            // Clears the session's cached entities so the query below reads the
                            // rows as just written.
                            daoSession.clear();
                            cats.clear();
                            // Puts the favourites entry back at index 0, because cats.clear()
                            // above removed it along with the old rows.
                            GrammarCat cat = new GrammarCat();
                            cat.setName("Favorite Lessons");
                            cat.setId(0L);
                            cats.add(0, cat);
                            cats.addAll(
                                    grammarCatDao.
                                    queryBuilder().
                                    where(GrammarCatDao.Properties.Published.eq(1)).
                                    list());
                        // cats is refilled in place rather than replaced, and this tells the
                        // adapter to redraw from it.
                        adapter.notifyDataSetChanged();
                            if (cats == null || (cats.size() == 0)) {
                                noDataView.setVisibility(View.VISIBLE);
                            } else {
                                noDataView.setVisibility(View.GONE);
                                catList.setVisibility(View.VISIBLE);
                            }
                        }
                        dialog.dismiss();
                    }
                });

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grammar_cat);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        utils = new AppHelper(this);
        catId = getIntent().getLongExtra("cat_id", 1L);
        daoSession = ((App) getApplication()).getDaoSession();
        grammarCatDao = daoSession.getGrammarCatDao();
        catList = (ListView) findViewById(R.id.listCats);

        noDataView = (TextView) findViewById(R.id.noData);
        // Only published rows (published == 1) are listed, the same filter the sync uses.
        cats = grammarCatDao.queryBuilder().where(GrammarCatDao.Properties.Published.eq(1)).list();
        GrammarCat cat = new GrammarCat();
        cat.setName("Favorite Lessons");
        cat.setId(0L);
        // The favourites entry has id 0, so tapping it opens the lessons screen with cat_id 0.
        cats.add(0, cat);
        setTitle("Learn English Grammar In Use");
        noDataView.setVisibility(View.GONE);
        if ((cats != null && cats.size() > 0) || utils.isOnline()) {

        } else {
            noDataView.setVisibility(View.VISIBLE);
        }

        if(cats.size() == 0) {
            noDataView.setVisibility(View.VISIBLE);
            if(catId.longValue() == 0) {
                noDataView.setText(R.string.no_favorite_lesson);
            }
        }
        adapter = new CatAdapter(this, cats);
        catList.setAdapter(adapter);
        catList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // Saves the tapped position under a key that includes catId, so that setSelection
                // below can restore it next time.
                utils.putInt("scrollPos"+catId, position);
                Intent intent = new Intent(ListGrammarCatsActivity.this, ListGrammarLessonsActivity.class);
                // Passes the tapped category's id, which is 0 for the favourites entry at index 0.
                intent.putExtra("cat_id", cats.get(position).getId());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            }
        });
        catList.setSelection(utils.getInt("scrollPos"+catId));
        // Runs without force, so it does nothing while offline or before the stored next-sync
        // time.
        syncCats(false);
        if(utils.isPromptDue()){
            App app = (App)getApplication();
            app.showPrompt(this, utils);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main_screen, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.search);
        SearchView searchView = (SearchView) searchItem.getActionView();
        // Connects the toolbar search box to the searchable setup that SearchManager holds for
        // this activity's component.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setSubmitButtonEnabled(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

            switch(id){
                case R.id.sync:
                    // Forces a sync even if the two-day wait has not passed, though it still
                    // returns early when offline.
                    syncCats(true);
                    return true;
                case R.id.share:
                    utils.shareApp(
                            getString(R.string.share_app_title),
                            getString(R.string.share_app_content));
                    return true;
            }


        return super.onOptionsItemSelected(item);
    }

}
