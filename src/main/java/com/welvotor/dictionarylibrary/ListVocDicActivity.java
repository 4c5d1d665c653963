/*
 * Shows the stored favorite words in a list; tapping a row looks that word up, and the menu can
 * clear every stored word or sync the list with a remote service. onCreate loads favorites from a
 * greenDAO session, and each later change refills the same vocabularies list in place and then
 * notifies the adapter it was handed to. Sync sends the current words as one comma-joined,
 * URI-encoded body parameter, then inserts or updates each returned entry by its word and marks it
 * favorite. onCreate must run first, because it sets the preferences, DAO and adapter that every
 * other method uses.
 */
package com.welvotor.dictionarylibrary;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.promo.AppHelper;
import app.promo.LayoutRes;
import core.MenuRes;
import app.promo.VocabularyDb;
import app.promo.ViewId;
import app.promo.WordLookup;

import com.welvotor.dictionarylibrary.entities.VocabularyDao;

import adapters.VocabularyAdapter;

import data.SavedWord;
import data.WordDatabase;

import listeners.LookupListener;

import com.koushikdutta.async.future.FutureCallback;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import org.greenrobot.greendao.query.QueryBuilder;

import com.koushikdutta.ion.builder.Builders;

public class ListVocDicActivity extends AppCompatActivity {

    WordLookup wordLookup;
    ListView vocListView;
    List<SavedWord> vocabularies;
    TextView emptyView;
    VocabularyAdapter adapter = null;
    VocabularyDao vocabularyDao;
    WordDatabase daoSession;

    AppHelper preferences;

    /**
     * Holds the encoded words of the latest sync: each word gets a trailing comma, so "a b" and
     * "c" give "a%20b,c,". It is a field so that the async callback can log it.
     */
    String encodedWords="";

    /**
     * Returns silently when there is no network or the token is three characters or shorter.
     * Otherwise it shows a spinner, posts asynchronously and merges the returned words only on
     * HTTP 200.
     */
    public void syncVocabularies() {
        if(!preferences.isNetworkAvailable())
            return;
        final String token = preferences.getStringPref("api_token","");

        if(token.length()>3)
        {
            final ProgressDialog progressDialog = new ProgressDialog(ListVocDicActivity.this);
            progressDialog.setMessage("Getting vocabularies, please wait!");
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(true);
            progressDialog.show();

            // The field is reset on every sync so that words from an earlier run are not sent
            // again.
            encodedWords="";
            for(SavedWord sw: vocabularies)
            {
                encodedWords+= Uri.encode(sw.getWord())+",";
            }

            Builders.Any.U builder = Ion.with(ListVocDicActivity.this).load("https://api.dictionary.example/api/looked-up/syncUserWords")
                    .setHeader("Accept", "application/json")
                    .setHeader("Connection","close")
                    .setBodyParameter("api_token", preferences.getStringPref("api_token",""))
                    .setBodyParameter("lang", preferences.getStringPref("lang","").trim())
                    .setBodyParameter("vocWords",encodedWords);

            builder.asString().withResponse().setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> result) {
                    // The dialog is dismissed on every completion, including errors, before any
                    // other check.
                    progressDialog.dismiss();
                    // On a request error nothing changes: the list, views and adapter stay as they
                    // were.
                    if(e!=null)
                        return;
                    Log.v("anserst",result.getHeaders().code()+" code  "+encodedWords);
                    if(result.getHeaders().code()==200)
                    {
                        try
                        {
                            Log.v("anserst",result.getResult());

                            // The body must be a JSON array of objects, each holding a nested
                            // "word" object plus "mean", "example" and "note". A missing key
                            // throws at that element, so earlier entries stay saved, but the list
                            // refresh and visibility update are skipped.
                            JSONArray jsonarray = new JSONArray(result.getResult());
                            int count = jsonarray.length();
                            for (int i = 0; i < count; i++) {
                                JSONObject jsonobject = jsonarray.getJSONObject(i);


                                JSONObject wrd = jsonobject.getJSONObject("word");
                                String word = wrd.getString("word");
                                // For a JSON null, org.json's getString returns the text "null",
                                // so that text is treated like an empty word and the entry is
                                // skipped.
                                if(word==null || word.equals("") || word.equals("null"))
                                    continue;
                                String mean = jsonobject.getString("mean");
                                String example = jsonobject.getString("example");
                                String uk_pro = wrd.getString("en_uk_pro");
                                String uk_audio = wrd.getString("en_uk_audio");
                                String us_pro = wrd.getString("en_us_pro");
                                String us_audio = wrd.getString("en_us_audio");
                                String note = jsonobject.getString("note");
                                SavedWord sw;
                                // Matches on the exact word. If several rows match, only the first
                                // one is updated.
                                QueryBuilder<SavedWord> qb = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Word.eq(word));
                                long countq = qb.count();
                                if (countq > 0) {
                                    sw = qb.list().get(0);
                                } else {
                                    sw = new SavedWord();
                                }

                                sw.setWord(word);
                                // Meaning and example overwrite the stored text only when longer
                                // than five characters, so a "null" value (four characters) keeps
                                // the old text.
                                if (mean != null && mean.length() > 5)
                                    sw.setMeanings(mean);
                                if (example != null && example.length() > 5)
                                    sw.setExamples(example);

                                // Phonetics are stored inside slashes, for example ju: becomes
                                // /ju:/. Empty or "null" values keep what is stored.
                                if (uk_pro != null && !uk_pro.equals("null") && uk_pro.length() > 0)
                                    sw.setUkPhonetic("/" + uk_pro + "/");
                                if (us_pro != null && !us_pro.equals("null") && us_pro.length() > 0)
                                    sw.setUsPhonetic("/" + us_pro + "/");
                                if (uk_audio != null && !uk_audio.equals("null") && uk_audio.length() > 0)
                                    sw.setUkAudio(uk_audio);
                                if (us_audio != null && !us_audio.equals("null") && us_audio.length() > 0)
                                    sw.setUsAudio(us_audio);
                                // Every synced word is marked favorite, so it appears in the
                                // favorites query below.
                                sw.setFavorite(true);
                                // The count taken before the changes decides between inserting a
                                // new row and updating the found one.
                                if (countq <= 0) {
                                    vocabularyDao.insert(sw);
                                } else {
                                    vocabularyDao.update(sw);
                                }
                            }

                            // The list is refilled in place rather than reassigned, matching
                            // onClosed and the clear action.
                            if(vocabularies!=null) {
                                vocabularies.clear();
                                vocabularies.addAll(vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list());
                            }
                            else
                            {
                                vocabularies = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list();
                            }
                            if(vocabularies!=null && vocabularies.size() > 0){
                                vocListView.setVisibility(View.VISIBLE);
                                emptyView.setVisibility(View.GONE);
                            }
                            else
                            {
                                emptyView.setText("No word is added in the list, please look up and add word to list first!");
                                emptyView.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        } catch (Exception e2) {
                            Log.v("anserst", e2.toString());
                        }
                        // Runs after a JSON failure as well, because it sits outside the try.
                        adapter.notifyDataSetChanged();
                    }

                }
            });

            }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.listVocDic);
        VocabularyDb vocabularyDatabase = new VocabularyDb(this);
        daoSession = vocabularyDatabase.getSession();
        vocabularyDao = daoSession.getVocabularyDao();

        preferences = new AppHelper(ListVocDicActivity.this);

        ListVocDicActivity.this.setTitle("Word Lists!");

        // Only rows whose Favorite is true are listed.
        vocabularies = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list();

        vocListView = (ListView) findViewById(ViewId.vocListView);
        emptyView = (TextView) findViewById(ViewId.emptyView);

        // An empty list shows the message view in place of the list.
        if(vocabularies.size() > 0){
            vocListView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
        else
        {
            emptyView.setText("No word is added in the list, please look up and add word to list first!");
            emptyView.setVisibility(View.VISIBLE);
        }

        wordLookup = new WordLookup(ListVocDicActivity.this);
        // When a lookup closes, favorites are reloaded from the database, so changes to stored
        // rows during the lookup show up here.
        wordLookup.setLookupListener(new LookupListener() {
            @Override
            public void onClosed(String result) {
                if(vocabularies!=null) {
                    vocabularies.clear();
                    vocabularies.addAll(vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list());
                }
                else
                {
                    vocabularies = vocabularyDao.queryBuilder().where(VocabularyDao.Properties.Favorite.eq(true)).list();
                }
                adapter.notifyDataSetChanged();
            }
        });

        // The adapter is set before any lookup can be opened, so onClosed can always notify it.
        adapter = new VocabularyAdapter(ListVocDicActivity.this,vocabularies);

        vocListView.setAdapter(adapter);

        vocListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The position indexes vocabularies directly, so the list must match what the
                // adapter shows.
                wordLookup.search(vocabularies.get(position).getWord());
            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(MenuRes.value, menu);
        // Sync is offered only when a token longer than three characters is stored, as sync needs.
        if(preferences.getStringPref("api_token","").length()<=3)
            menu.findItem(ViewId.sync).setVisible(false);
        else
            menu.findItem(ViewId.sync).setVisible(true);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if(id== ViewId.clear)
        {
            // Deletes every row, favorite or not. Clearing the session then drops its cached
            // entities, so later queries do not return deleted words.
            vocabularyDao.deleteAll();
            daoSession.clear();

            // The list is emptied in place so that the adapter sees an empty list at once.
            if(vocabularies!=null)
                vocabularies.clear();
            adapter.notifyDataSetChanged();

            emptyView.setText("No word is added in the list, please look up and add word to list first!");
            emptyView.setVisibility(View.VISIBLE);
            return true;
        }
        else if(id == ViewId.sync)
        {
            syncVocabularies();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Redraws rows from the current in-memory list. It does not reload the database.
        if(adapter!=null)
        {
            adapter.notifyDataSetChanged();
        }
        super.onResume();
    }
}
