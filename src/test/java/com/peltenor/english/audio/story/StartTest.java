/*
 * Runs the launcher after Screens.offline(). It checks that the home grid shows four texts, with
 * Grammar first and Listening second, and that tile 0 opens the grammar categories. It then checks
 * that tile 1 opens the listening categories, which show their no-data view because nothing is
 * stored.
 */
package com.peltenor.english.audio.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.peltenor.english.audio.story.listening.ListListeningCatsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherShowsFourSectionsAndOpensGrammarAndListeningOffline() throws Exception {
        Screens.offline();
        Activity main = Screens.launch();
        assertTrue(main instanceof MainActivity);
        List<String> texts = Screens.texts(main);
        // One text per tile, so four tiles; only the first two are checked by name.
        assertEquals(4, texts.size());
        assertTrue(texts.get(0).contains("Grammar"));
        assertTrue(texts.get(1).contains("Listening"));

        GridView grid = main.findViewById(R.id.gridView);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity grammar = Screens.next(main);
        assertTrue(grammar instanceof ListGrammarCatsActivity);
        // subList(1, 2) checks only the second text on the grammar screen, which must be exactly
        // "Favorite Lessons".
        assertEquals(Arrays.asList("Favorite Lessons"), Screens.texts(grammar).subList(1, 2));

        // The grid still belongs to the main screen, so the second tile is clicked there after the
        // grammar screen has opened.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Activity listening = Screens.next(main);
        assertTrue(listening instanceof ListListeningCatsActivity);
        TextView noData = listening.findViewById(R.id.noData);
        assertEquals(View.VISIBLE, noData.getVisibility());
    }
}
