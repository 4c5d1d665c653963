/*
 * Tests the promotion dialog that the listening category screen shows on back, with one promotion
 * and its PNG image served by the stub server. start() turns off the rating prompt so back leads
 * to the promotion, then opens the screen that each test presses back on; stop() shuts the server
 * down. The tests read the dialog's texts and image, and check where its exit, group and app
 * buttons go before and after packages are made installed.
 */
package com.peltenor.english.audio.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.peltenor.english.audio.story.listening.ListListeningCatsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import stubserver.StubServer;

/** The promotion dialog of the listening screen, shown on back. */
@RunWith(RobolectricTestRunner.class)
public class PromotionTest {
    private StubServer server;
    private Activity screen;

    @Before
    public void start() throws Exception {
        // One promotion for com.other.words with three group packages; its image path maps to a
        // base64 PNG that the test expects to be 3 by 2 pixels.
        server = Screens.serve(JsonParser.parseString("{'promotions':[{'package':'com.other.words','image':'/img/words.png',"
                + "'title':'Other Words','description':'<b>Learn</b> words','groups':['com.other.a','com.other.b','com.other.c']}],"
                + "'files':{'/img/words.png':{'base64':'iVBORw0KGgoAAAANSUhEUgAAAAMAAAACCAIAAAASFvFNAAAAEElEQVR4nGP4z8AAQQxwFgBB0gX7h/C5SAAAAABJRU5ErkJggg=='}}}")
                .getAsJsonObject());
        // no rating prompt on back
        Screens.context().getSharedPreferences(Screens.context().getPackageName(), 0).edit().putInt("dontShowRate", 1).commit();
        // Each test begins from this screen by calling back().
        screen = Screens.start(new Intent(Screens.context(), ListListeningCatsActivity.class));
    }

    @After
    public void stop() throws Exception {
        Screens.unserve(server);
    }

    @Test
    public void backShowsTheServersPromotionAndExitFinishesTheScreen() throws Exception {
        Dialog d = back();
        Screens.await(() -> text(d, R.id.promo_title).equals("Other Words"));
        // The HTML description is shown as text without its tags.
        assertEquals("Learn words", text(d, R.id.promo_description));
        ImageView image = d.findViewById(R.id.promo_image);
        // the image is fetched when the dialog is drawn
        Screens.await(() -> draw(d) && image.getDrawable().getIntrinsicHeight() == 2);
        assertEquals(3, image.getDrawable().getIntrinsicWidth());

        // Exit closes the dialog and finishes the category screen.
        d.findViewById(R.id.promo_exit_button).performClick();
        Screens.idle();
        assertFalse(d.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void buttonsOpenTheInstalledAppElseItsStorePage() throws Exception {
        Dialog d = back();
        Screens.await(() -> text(d, R.id.promo_title).equals("Other Words"));
        // With none of the packages installed, both buttons fall back to the store page of
        // com.other.words.
        d.findViewById(R.id.promo_group_button).performClick();
        assertEquals("market://details?id=com.other.words", shadowOf(screen).getNextStartedActivity().getDataString());
        d.findViewById(R.id.promo_app_button).performClick();
        assertEquals("market://details?id=com.other.words", shadowOf(screen).getNextStartedActivity().getDataString());

        // Once two group packages and the promoted app are installed, the group button launches
        // com.other.b and the app button launches the promoted app itself.
        install("com.other.a");
        install("com.other.b");
        install("com.other.words");
        d.findViewById(R.id.promo_group_button).performClick();
        assertEquals("com.other.b", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
        d.findViewById(R.id.promo_app_button).performClick();
        assertEquals("com.other.words", shadowOf(screen).getNextStartedActivity().getComponent().getPackageName());
    }

    private Dialog back() {
        screen.onBackPressed();
        Screens.idle();
        // Picks the shown dialog that has a promotion title, since other dialogs may be shown as
        // well.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.findViewById(R.id.promo_title) != null) return d;
        throw new AssertionError("no promotion shown");
    }

    private static boolean draw(Dialog d) {
        View root = d.getWindow().getDecorView();
        // The width is fixed at 1080 and the height may grow to 1920; the view is then laid out at
        // its measured height.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        root.draw(new Canvas(Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888)));
        return true;
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void install(String pkg) throws Exception {
        ShadowPackageManager pm = shadowOf(Screens.context().getPackageManager());
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // An activity with a MAIN/LAUNCHER filter is what gives the package a launchable main
        // activity here.
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }
}
