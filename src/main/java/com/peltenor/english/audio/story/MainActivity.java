/*
 * Home screen showing a grid of four section titles. A tap on either of the first two opens the
 * grammar or listening category list with a slide animation, and the other two do nothing.
 * Creating the screen also starts an interstitial ad load. The back button brings up a rate-app
 * prompt.
 */
package com.peltenor.english.audio.story;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;

import adapter.MainMenuAdapter;
import app.story.db.DaoSession;
import app.util.AppHelper;

import com.peltenor.english.audio.story.entities.GrammarCatDao;
import com.peltenor.english.audio.story.listening.ListListeningCatsActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity {
    DaoSession daoSession;
    GrammarCatDao grammarCatDao;
    App app;
    AppHelper prefs;
    /**
     * Back shows the rate dialog instead of calling super, so this activity does not close on back
     * by itself.
     */
    @Override public void onBackPressed() {
        prefs.showRateDialog(this.getPackageName());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_main);
        app = ((App) getApplication());
        // The interstitial load starts when the home screen is created, before any section is
        // opened.
        app.loadInterstitial();
        prefs = new AppHelper(this);
        daoSession = app.getDaoSession();
        grammarCatDao = daoSession.getGrammarCatDao();
        List<String> menuTitles = new ArrayList<String>();
        GridView gridView = (GridView) findViewById(R.id.gridView);
        menuTitles.add("English \n Grammar");
        menuTitles.add("English \n Listening");
        menuTitles.add("English \n Vocabulary");
        menuTitles.add("English \n Idiom");
        gridView.setAdapter(new MainMenuAdapter(this, menuTitles));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Positions follow the order of menuTitles. Positions 2 and 3 call handlers with
                // empty bodies.
                switch (position) {
                    case 0:
                        openGrammar(parent);
                        break;
                    case 1:
                        openListening(parent);
                        break;
                    case 2:
                        openPicVoc(parent);
                        break;
                    case 3:
                        openIdiom(parent);
                        break;
                }
            }
        });
        // Scrolls the grid to the position stored under scrollCatPos in preferences.
        gridView.smoothScrollToPosition(prefs.getInt("scrollCatPos"));
    }

    public void openGrammar(View v) {
        startActivity(new Intent(this, ListGrammarCatsActivity.class));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void openListening(View v) {
        startActivity(new Intent(this, ListListeningCatsActivity.class));
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public void openPicVoc(View v) {
    }

    public void openIdiom(View v) {
    }
}
