package com.peltenor.english.audio.story;

import android.app.Activity;
import android.widget.GridView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileReader;

import stubserver.StubServer;

/**
 * The start (not part of the test run): the app as Android starts it, with the server stand-in
 * answering from stubs/sample-data.json. Prints the texts on the screen and saves target/start.png;
 * -Dstart.tap=N then taps home tile N and does the same for the screen it opens (target/start-N.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        JsonObject data = JsonParser.parseReader(new FileReader("stubs/sample-data.json")).getAsJsonObject();
        StubServer server = Screens.serve(data);
        try {
            Activity main = Screens.launch();
            show(main, "target/start.png");
            String tap = System.getProperty("start.tap");
            if (tap != null && !tap.isEmpty()) {
                GridView grid = main.findViewById(R.id.gridView);
                int position = Integer.parseInt(tap);
                grid.performItemClick(grid.getChildAt(position), position, position);
                Activity next = Screens.next(main);
                Thread.sleep(1000);
                Screens.idle();
                show(next, "target/start-" + position + ".png");
            }
        } finally {
            Screens.unserve(server);
        }
    }

    private static void show(Activity activity, String png) throws Exception {
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        for (String text : Screens.texts(activity)) {
            System.out.println(text);
        }
        Screens.savePng(activity, new File(png));
        System.out.println("(saved " + png + ")");
    }
}
