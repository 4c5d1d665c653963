/*
 * Drives the grammar test screens under Robolectric against a stub server fed with JSON built by
 * data(n). The first test covers the whole path: the list of test pages, one page of questions,
 * the check and its score, the result screen and its chart, the report dialog, the restart and the
 * lesson link. Each test that serves data stops the server in a finally block, because
 * Screens.serve points Ion and the system HTTP proxy properties at it. answer() and background()
 * reach into the question rows by index and read which drawable resource painted an answer. The
 * remaining tests cover an empty category, a correct text matching no answer, a load with no stub
 * server and where DownloadTask writes when there is no external files directory.
 */
package com.peltenor.english.audio.story;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import app.util.DownloadTask;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class GrammarTestTest {

    /** Category 1 with its lessons and n questions "Qi": answers no/yes, yes is right; even ones explained. */
    private static JsonObject data(int n) {
        // Builds one published category with id 1, which matches the cat_id 1 the tests pass; the
        // lessons fragment comes from GrammarLessonsTest, and a single dictionary entry is
        // included.
        JsonObject data = JsonParser.parseString("{'grammar':[{'id':1,'title':'Tenses','published':1,"
                + GrammarLessonsTest.LESSONS + "}],'dictionary':[{'word':'walk','tuc':[]}]}").getAsJsonObject();
        JsonArray questions = new JsonArray();
        // Ids and texts run from 1 to n, so data(31) gives Q1 to Q31 and data(0) leaves the
        // questions array empty.
        for (int i = 1; i <= n; i++) {
            questions.add(JsonParser.parseString("{'id':" + i + ",'question':'Q" + i + "','answers':['no','yes'],'correct':'yes',"
                    + "'explanation':'" + (i % 2 == 0 ? "Because " + i : "") + "','articles':[{'id':101,'title':'Present simple'}]}"));
        }
        // The questions are attached after parsing to the first and only category.
        data.getAsJsonArray("grammar").get(0).getAsJsonObject().add("questions", questions);
        return data;
    }

    /**
     * Both indexes count from zero: answer(questions, 11, 0) is the first answer, no, of the
     * twelfth row on the page.
     */
    private static View answer(ViewGroup questions, int question, int answer) {
        return ((ViewGroup) questions.getChildAt(question).findViewById(R.id.answers)).getChildAt(answer);
    }

    /**
     * Returns the drawable resource id the background was inflated from, so it can be compared
     * with R.drawable values.
     */
    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void pagesTestScoreResultAndArticleLink() throws Exception {
        GrammarLessonsTest.saveLanguage();
        StubServer server = Screens.serve(data(31));
        try {
            ListGrammarLessonsActivity lessons = GrammarLessonsTest.openTenses();
            ListView lessonList = lessons.findViewById(R.id.listLessons);
            // Lays out the lessons screen so the ListView creates its row views; without a layout,
            // getChildAt(2) has no row to click.
            Screens.texts(lessons);
            // The third row starts the list of test pages, and its intent is taken on the next
            // line.
            lessonList.getChildAt(2).performClick();
            // Kept as a controller rather than started through Screens.start, so the pages screen
            // can be paused and resumed later to reload its scores.
            ActivityController<ListGrammarTestActivity> pagesController =
                    Robolectric.buildActivity(ListGrammarTestActivity.class, shadowOf(lessons).getNextStartedActivity()).setup();
            ListGrammarTestActivity pages = pagesController.get();
            ListView pageList = pages.findViewById(R.id.listTests);
            // 31 questions at 15 a page make three pages of 15, 15 and 1.
            Screens.await(() -> pageList.getAdapter().getCount() == 3);
            // subList skips the first text on the screen and takes the three page titles.
            assertEquals(Arrays.asList("Test 1", "Test 2", "Test 3"), Screens.texts(pages).subList(1, 4));

            // Position 1 is Test 2, whose first question is Q16, as checked below.
            pageList.performItemClick(pageList.getChildAt(1), 1, 1);
            GrammarTestByCatActivity test = Screens.next(pages);
            ViewGroup questions = test.findViewById(R.id.txtrung);
            Screens.await(() -> questions.getChildCount() == 15);
            // Rows are numbered from 1 on every page while the question text keeps its own number,
            // so the first row of page 2 reads 1. Q16.
            assertEquals(Arrays.asList("1. Q16", "A. ", "no", "B. ", "yes", "Related lessons:", "Present simple"),
                    Screens.texts(test).subList(0, 7));

            // all answered but question 10: the check scrolls to it and gives no score
            for (int i = 0; i < 15; i++) if (i != 9) answer(questions, i, i < 11 ? 1 : 0).performClick();
            // Rows 0 to 8 and row 10 now hold yes, the right answer, and rows 11 to 14 hold no.
            test.findViewById(R.id.check).performClick();
            // Advances the main looper by half a second so the posted scroll has run before
            // scrollY is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(questions.getChildAt(9).getTop(), ((ScrollView) test.findViewById(R.id.scroll)).getScrollY());
            assertEquals("Please answer all questions before check your result.", ListeningListsTest.toast());
            assertEquals(View.INVISIBLE, test.findViewById(R.id.result).getVisibility());
            // No result screen may start while a question is still open.
            assertEquals(null, shadowOf(test).getNextStartedActivity());

            // With row 9 now right, 11 of 15 are correct: 11 / 15 × 10 = 7.333, shown with two
            // decimals as 7.33.
            answer(questions, 9, 1).performClick();
            test.findViewById(R.id.check).performClick();
            assertEquals("Your Score Is: 7.33 (11/15)", ((TextView) test.findViewById(R.id.result)).getText().toString());
            // A chosen right answer gets bg_active and its result mark; a chosen wrong answer gets
            // bg_red, while the right answer beside it is still marked bg_active.
            assertEquals(R.drawable.bg_active, background(answer(questions, 0, 1)));
            assertEquals(View.VISIBLE, answer(questions, 0, 1).findViewById(R.id.img_result).getVisibility());
            assertEquals(R.drawable.bg_red, background(answer(questions, 11, 0)));
            assertEquals(R.drawable.bg_active, background(answer(questions, 11, 1)));
            // The report button shows only on a row answered wrong.
            assertEquals(View.VISIBLE, questions.getChildAt(11).findViewById(R.id.report).getVisibility());
            assertEquals(View.GONE, questions.getChildAt(0).findViewById(R.id.report).getVisibility());
            // Row 0 is Q16, an even question with the explanation Because 16; row 1 is Q17, whose
            // empty explanation leaves the box gone.
            assertEquals(View.VISIBLE, questions.getChildAt(0).findViewById(R.id.wrapExplain).getVisibility());
            assertEquals("Because 16", ((TextView) questions.getChildAt(0).findViewById(R.id.explain)).getText().toString());
            assertEquals(View.GONE, questions.getChildAt(1).findViewById(R.id.wrapExplain).getVisibility());

            // The same check that shows the score also starts the result screen.
            Intent result = shadowOf(test).getNextStartedActivity();
            assertEquals(GrammarTestResultActivity.class.getName(), result.getComponent().getClassName());
            GrammarTestResultActivity shown = Screens.start(result);
            // Runs three seconds of delayed main-looper work on the result screen before its texts
            // are read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            // 73% is 11 / 15 as a whole percent, and Mistakes is 15 − 11 = 4.
            assertEquals(Arrays.asList("Your Score", "73%", "Total:", "15", "Correct:", "11", "Mistakes:", "4",
                    "Learn English Vocabulary via Pictures"), Screens.texts(shown).subList(1, 10));
            BarChart chart = shown.findViewById(R.id.chart);
            // Draws the chart at its laid-out size before a down and an up are sent to its centre,
            // which must answer with the total as a toast.
            chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, chart.getWidth() / 2f, chart.getHeight() / 2f, 0));
            }
            assertEquals("Total: 15 questions.", ListeningListsTest.toast());
            shown.findViewById(R.id.learnVocabulary).performClick();
            // The vocabulary button opens a store page through a market URI.
            assertEquals("market://details?id=com.example.dailyvoc", shadowOf(shown).getNextStartedActivity().getDataString());

            // After a pause and resume, the pages screen shows the saved 73% under Test 2 only.
            pagesController.pause().resume();
            assertEquals(Arrays.asList("Test 1", "Test 2", "73%", "Test 3"), Screens.texts(pages).subList(1, 5));

            // Row 11 was answered wrong, so its report button is visible; clicking it opens a
            // dialog with a text input.
            questions.getChildAt(11).findViewById(R.id.report).performClick();
            AlertDialog report = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(report.isShowing());
            assertTrue(report.findViewById(R.id.editTextDialogUserInput) != null);

            // Start resets the page: the same 15 rows, the score hidden, the check button back,
            // explanations hidden and answer backgrounds cleared.
            test.findViewById(R.id.start).performClick();
            assertEquals(15, questions.getChildCount());
            assertEquals(View.INVISIBLE, test.findViewById(R.id.result).getVisibility());
            assertEquals(View.VISIBLE, test.findViewById(R.id.check).getVisibility());
            assertEquals(View.GONE, questions.getChildAt(0).findViewById(R.id.wrapExplain).getVisibility());
            assertEquals(null, answer(questions, 11, 0).getBackground());

            ((ViewGroup) questions.getChildAt(0).findViewById(R.id.articles)).getChildAt(0).performClick();
            // The first article link of row 0 was clicked on the line above; its intent carries
            // the article id 101 as the string extra lesson_id.
            Intent article = shadowOf(test).getNextStartedActivity();
            assertEquals("101", article.getStringExtra("lesson_id"));
            // The lesson screen takes its title from the article.
            GrammarLessonActivity reader = Screens.start(article);
            assertEquals("Present simple", reader.getTitle().toString());
            GrammarLessonsTest.checkReader(reader, "<p>I walk to work.</p>", "walk");
        } finally {
            // Unserve runs even when an assert fails, so no later test keeps the proxy settings
            // pointing at a stopped server.
            Screens.unserve(server);
        }
    }

    @Test
    public void noQuestionsOpensTestByCat() throws Exception {
        // data(0) gives category 1 no questions.
        StubServer server = Screens.serve(data(0));
        try {
            ListGrammarCatsActivity cats = Screens.start(new Intent(Screens.context(), ListGrammarCatsActivity.class));
            Screens.await(() -> ((ListView) cats.findViewById(R.id.listCats)).getAdapter().getCount() == 2);
            // Opened directly with cat_id 1; with no questions, this screen goes on to the test
            // screen by itself.
            ListGrammarTestActivity pages = Screens.start(new Intent(cats, ListGrammarTestActivity.class).putExtra("cat_id", 1L));
            // peek leaves the intent queued so that Screens.next can still take it.
            Screens.await(() -> shadowOf(pages).peekNextStartedActivity() != null);
            GrammarTestByCatActivity test = Screens.next(pages);
            // Waits until the test screen has finished loading, which shows as its progress dialog
            // closing.
            Screens.await(() -> !test.progressDialog.isShowing());
            // Checking an empty test must not start a result screen.
            test.findViewById(R.id.check).performClick();
            assertEquals(null, shadowOf(test).getNextStartedActivity());
        } finally {
            Screens.unserve(server);
        }
    }

    @Test
    public void correctTextMatchingNoAnswerScoresTheChosenOneWrong() throws Exception {
        JsonObject data = data(1);
        // The correct text maybe matches neither no nor yes.
        data.getAsJsonArray("grammar").get(0).getAsJsonObject().getAsJsonArray("questions").get(0).getAsJsonObject().addProperty("correct", "maybe");
        StubServer server = Screens.serve(data);
        try {
            GrammarTestByCatActivity test = Screens.start(new Intent(Screens.context(), GrammarTestByCatActivity.class).putExtra("cat_id", 1L));
            ViewGroup questions = test.findViewById(R.id.txtrung);
            Screens.await(() -> questions.getChildCount() == 1);
            // Choosing yes, which is right in the other tests, scores 0 of 1 and is painted red.
            answer(questions, 0, 1).performClick();
            test.findViewById(R.id.check).performClick();
            assertEquals("Your Score Is: 0.00 (0/1)", ((TextView) test.findViewById(R.id.result)).getText().toString());
            assertEquals(R.drawable.bg_red, background(answer(questions, 0, 1)));
        } finally {
            Screens.unserve(server);
        }
    }

    @Test
    public void unreachableTestServerSaysSoAndShowsNoEarlierTest() throws Exception {
        // A saved test file is written first, and no stub server is started here, so the load from
        // the network fails.
        Files.write(new File(Screens.context().getFilesDir(), "2.xml").toPath(), ("<test><item><id>1</id><question>Old</question>"
                + "<answers><answer>a</answer></answers><correct>YQ==</correct><explanation/><articles/></item></test>").getBytes());
        GrammarTestByCatActivity test = Screens.start(new Intent(Screens.context(), GrammarTestByCatActivity.class).putExtra("cat_id", 1L));
        // Waits for any toast, because the failure is reported asynchronously.
        Screens.await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Could not load the test, please check your internet!", ListeningListsTest.toast());
        // No row is built from the saved file.
        assertEquals(0, ((ViewGroup) test.findViewById(R.id.txtrung)).getChildCount());
    }

    @Test
    public void downloadWithStorageMountedButNoExternalFilesDirectoryGoesToTheFilesDirectory() throws Exception {
        // External storage reads as mounted, while the wrapped context reports no external files
        // directory.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context noExternal = new ContextWrapper(Screens.context()) {
            @Override
            public File getExternalFilesDir(String type) {
                return null;
            }
        };
        // A one-slot array lets the anonymous handler store the reply where the await condition
        // below can read it.
        Bundle[] reply = new Bundle[1];
        // The handler is bound to the main looper, so its message is delivered while Screens.await
        // idles that looper.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = msg.getData();
            }
        };
        StubServer server = Screens.serve(data(2));
        try {
            // Downloads to a file named 2.xml through the wrapped context; the asserts expect the
            // file in the ordinary files directory.
            new DownloadTask(noExternal, "http://testserver.example/apiv1/api/grammar/getTest/1/0", "2.xml", handler).execute();
            Screens.await(() -> reply[0] != null);
            // RESPONSE set to done in the message data marks a finished download.
            assertEquals("done", reply[0].getString("RESPONSE"));
            assertTrue(new File(Screens.context().getFilesDir(), "2.xml").length() > 0);
        } finally {
            Screens.unserve(server);
        }
    }
}
