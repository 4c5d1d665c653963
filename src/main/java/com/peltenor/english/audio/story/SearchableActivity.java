/*
 * Searches listening dialogs by title in the local database and lists the matches. A tap opens
 * ListeningActivity for the chosen dialog's id. A query comes either from an ACTION_SEARCH intent
 * in onCreate, which also keeps it for the title set in onResume, or from a submit in the toolbar
 * SearchView. search keeps one results list and one adapter across calls and creates them on the
 * first search that finds anything.
 */
package com.peltenor.english.audio.story;

import android.app.SearchManager;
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

import adapters.ListeningDialogAdapter;
import app.story.db.DaoSession;
import app.story.db.ListeningDialog;
import app.util.AppHelper;

import com.peltenor.english.audio.story.entities.ListeningCatDao;
import com.peltenor.english.audio.story.entities.ListeningDialogDao;
import com.peltenor.english.audio.story.listening.ListeningActivity;

import java.util.List;

public class SearchableActivity extends AppCompatActivity {
    TextView statusText;
    ListView storyList;
    AppHelper prefs;
    DaoSession daoSession;
    ListeningCatDao listeningCatDao;
    ListeningDialogDao listeningDialogDao;
    private List<ListeningDialog> results;
    private String query;
    private ListeningDialogAdapter searchAdapter = null;

    /**
     * A null or empty query is ignored and leaves the screen unchanged.
     */
    private void search(String query) {
        if (query != null && !query.equals("")) {
            statusText.setText("Searching...");
            // Spaces become SQL LIKE wildcards, so past simple becomes %past%simple% and matches
            // any title with past followed later by simple.
            query = query.replace(" ", "%");
            List<ListeningDialog> matches = listeningDialogDao.queryBuilder().where(ListeningDialogDao.Properties.Title.like("%" + query + "%")).list();
            // With no matches the list is hidden and a message shown; the earlier results list is
            // left as it was.
            if (matches == null || matches.size() == 0) {
                storyList.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText("Sorry, we can not find any story that you want to search at this time!");
            } else {
                storyList.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.GONE);
                // Over 50 matches keep only the first 49 through subList(0, 49); 50 or fewer are
                // kept whole.
                if (matches.size() > 50) {
                    matches = matches.subList(0, 49);
                }
                // The first results create the adapter; later searches clear and refill the same
                // list, which the item click handler also reads.
                if (results == null) {
                    results = matches;
                    searchAdapter = new ListeningDialogAdapter(this, results);
                    storyList.setAdapter(searchAdapter);
                } else {
                    results.clear();
                    results.addAll(matches);
                }
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Search Activity!");
        // DEFAULT_KEYS_SEARCH_LOCAL starts a local search when the user types while no input has
        // focus.
        setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
        prefs = new AppHelper(this);
        daoSession = ((App) getApplication()).getDaoSession();
        listeningCatDao = daoSession.getListeningCatDao();
        listeningDialogDao = daoSession.getListeningDialogDao();
        storyList = (ListView) findViewById(R.id.listStories);
        statusText = (TextView) findViewById(R.id.searching);
        storyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SearchableActivity.this, ListeningActivity.class);
                // results is set on the first search with matches, the same point at which the
                // list gets its adapter, so no row can be tapped before it exists.
                intent.putExtra("dialog_id", results.get(position).getId());
                startActivity(intent);
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
            }
        });
        // Get the intent, verify the action and get the query
        Intent intent = getIntent();
        // An ACTION_VIEW intent only shows a toast and closes the screen.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            prefs.showToastMessage("Form Search Dialog");
            finish();
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Only this path sets the query field, so the title set in onResume shows the intent's
            // query and not one submitted from the toolbar.
            query = intent.getStringExtra(SearchManager.QUERY);
            search(query);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.global, menu);

        // Getting the instance of SearchManager
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);

        // Getting the SearchView
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        // Getting the SearchableInfo
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));

        // Keep the search field expanded
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                search(query);
                // Returning false lets the SearchView also run its default submit after the local
                // search.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return false;
            }
        });
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FREE IELTS ILVOC!!");
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        "This is a  wonderful app for learning IELTS. https://play.google.com/store/apps/details?id=com.example.ielts.reading.listening.writing");
                startActivity(Intent.createChooser(sendIntent, "Share this app"));
                return true;
            case R.id.search:
                // The search item is consumed here so that its action view handles the input.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onResume() {
        // Until a query comes from the intent, the title set in onCreate stays.
        if (query != null) {
            setTitle("Search: " + query);
        }
        super.onResume();
    }
}
