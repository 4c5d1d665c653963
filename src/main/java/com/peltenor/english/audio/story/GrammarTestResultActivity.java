/*
 * Shows the result of a finished grammar test, taken from the launching Intent's "total",
 * "correct", "title" and "cat_title" extras. onCreate turns the counts into a rounded percentage,
 * fills the count views, and then runs three helpers. animateScore colours the score text and
 * animates a DecoView arc. setupChart draws one stacked bar of right and wrong answers.
 * setupLearnButton picks a button label and target package from the title text. Each helper reads
 * fields that onCreate assigns first, so that order must be kept. A banner ad is added only when
 * ApiConfig.isPremium is false, and a prompt is shown when AppHelper reports one is due.
 */
package com.peltenor.english.audio.story;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.BaseAdView;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;

import app.config.ApiConfig;

import app.util.AppHelper;

public class GrammarTestResultActivity extends AppCompatActivity {

    private AppHelper utils;
    TextView resultText;
    String title;
    String catTitle;
    /**
     * Stays at this default when title is null or the title text contains "toeic";
     * setupLearnButton overwrites it for the other keywords, and learnVocabulary opens it.
     */
    private String targetPackage = "com.example.toeicvoc";

    /**
     * Needs resultText to be assigned already, because it sets the text colour and the arc
     * listener writes the running percentage into it.
     */
    private void animateScore(int percent) {
        int scoreColor = ContextCompat.getColor(this, R.color.green_color);
        // First matching band wins: below 50 uses reset_color, 50–64 voc_color, 65–84
        // reading_color, 85 and above keeps green_color; for example, 67 falls to reading_color.
        if (percent < 50) {
            scoreColor = ContextCompat.getColor(this, R.color.reset_color);
        } else {
            if (percent < 65) {
                scoreColor = ContextCompat.getColor(this, R.color.voc_color);
            } else {
                if (percent < 85)
                    scoreColor = ContextCompat.getColor(this, R.color.reading_color);
            }
        }
        resultText.setTextColor(scoreColor);
        DecoView arcView = (DecoView)findViewById(R.id.dynamicArcView);

        // Grey background track filled to 100 but hidden at first; the EVENT_SHOW event below
        // reveals it.
        arcView.addSeries(new SeriesItem.Builder(Color.argb(255, 218, 218, 218)).setRange(0f, 100f, 100f).setInitialVisibility(false).setLineWidth(22f).build());

        // Draws the arc over 300 degrees instead of a full circle.
        arcView.configureAngles(300, 0);
        // Starts empty at 0 and is kept in a field because the listener below reads its min and
        // max while animating.
        progressSeries = new SeriesItem.Builder(scoreColor).setRange(0f, 100f,
                0f).setLineWidth(22f).build();

        progressSeries.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemDisplayProgress(float totalVal) {

            }

            @Override
            public void onSeriesItemAnimationProgress(float total, float currentPosition) {
                // Turns the arc position into a fraction of the 0–100 range, so a position of 67
                // shows "67%" in resultText while the arc moves.
                float percentFilled = ((currentPosition - progressSeries.getMinValue()) / (progressSeries.getMaxValue() - progressSeries
                        .getMinValue()));
                resultText.setText(String.format("%.0f%%", percentFilled * 100f));
            }
        });

        arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
                .setDelay(0).setDuration(1).build());



        try {
            int scoreSeriesIndex = arcView.addSeries(progressSeries);
            // For scores strictly between 0 and 100, the arc first overshoots to a random value
            // and then settles back; a score of 0 or 100 goes straight to its value.
            if (percent < 100 && percent > 0) {
                int rand = 1;
                if (percent < 100 && percent > 0) {
                    // nextInt(101 - percent) gives 0 to 100 - percent, so rand stays within
                    // percent..100; for 67 that is 67–100.
                    rand = percent + new Random().nextInt(101 - percent);
                }
                arcView.addEvent(new DecoEvent.Builder(rand)
                        .setIndex(scoreSeriesIndex)
                        .setDelay(50)
                        .setDuration(600)
                        .build());

            }

            // Runs after the overshoot: a 900 ms delay follows the 50 + 600 ms first move, then it
            // animates to the real score over 1000 ms.
            arcView.addEvent(new DecoEvent.Builder(percent)
                    .setIndex(scoreSeriesIndex)
                    .setDelay(900)
                    .setDuration(1000)
                    .build());
        } catch (IllegalArgumentException ex) {
            // Animation errors are only logged, so the rest of the screen still loads.
            Log.v("error", ex.getMessage());
        } catch (Exception ex) {
            Log.v("error", ex.getMessage());
        }

    }

    SeriesItem progressSeries;

    private void setupChart(int total, int correct) {
        BarChart chart = findViewById(R.id.chart);

        ArrayList<BarEntry> yVals = new ArrayList<>();
        // One bar at x = 0 with two stacked parts: correct answers, then wrong answers (total -
        // correct).
        yVals.add(new BarEntry(0, new float[]{correct, total - correct}));

        BarDataSet set = new BarDataSet(yVals, "");
        // This overload takes colour resource ids and resolves them through the context.
        set.setColors(new int[]{R.color.green_color, R.color.colorAccent}, this);
        set.setStackLabels(new String[]{"Correct Answers", "Wrong Answers"});

        BarData data = new BarData(set);
        data.setBarWidth(0.9f);


        // Ignores the axis value and returns the same fixed date each time, shown as abbreviated
        // month and day; it returns an empty string only if parsing fails.
        IAxisValueFormatter formatter = new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                try {
                Date d = df.parse("2017-01-01");
                    return new SimpleDateFormat("MMM dd").format(d);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return "";
            }
        };

        XAxis xAxis = chart.getXAxis();
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(formatter);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        chart.setDescription(null);
        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setDrawLabels(true);
        leftAxis.setDrawAxisLine(true);

        // With the minimum at 0 and granularity 1, the count axis starts from zero and shows only
        // whole-number ticks.
        leftAxis.setAxisMinimum(0f);
        leftAxis.setDrawZeroLine(true);
        chart.getAxisRight().setEnabled(false);
        leftAxis.setGranularity(1f);



        chart.setDrawValueAboveBar(false);

        chart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onNothingSelected() {

            }

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                // For a stacked BarEntry the chart reports y as the sum of its parts, so this is
                // correct plus wrong, which is the total count.
                int total = (int)e.getY();
                utils.showToastMessage("Total: " + total + " questions.");
            }
        });
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Casts to int so that the stack labels show whole counts without decimals.
                int val = (int)value;
                    return String.valueOf(val);
            }
        });
        chart.setData(data);
        chart.setFitBars(true);
        chart.invalidate();
    }
    private void setupLearnButton() {
        TextView textView = (TextView) findViewById(R.id.learnVocabulary);

        // Uses title and catTitle together, so a keyword found in either one counts; with a null
        // title the default label and package stay.
        if (title != null) {
            String description = title;
            if(catTitle != null) {
                description += " " + catTitle;
            }
            // Keywords are checked in this order and the first match wins: "Academic Idioms"
            // selects the idiom branch. A "toeic" match changes nothing.
            if (description.toLowerCase().indexOf("toeic") >= 0) {

            } else {
                if (description.toLowerCase().indexOf("idiom") >= 0) {
                    textView.setText("Learn Idioms and Phrasal Verbs");
                    targetPackage = "com.sample.idioms";
                } else {
                    if (description.toLowerCase().indexOf("academic") >= 0) {
                        textView.setText("Learn IELTS Vocabularies");
                        targetPackage = "com.sample.ieltsvocabularies";
                    } else {
                        textView.setText("Learn English Vocabulary via Pictures");
                        targetPackage = "com.example.dailyvoc";
                    }
                }

            }
        }
    }

    /**
     * Opens the package that setupLearnButton chose, or the default package if no branch ran.
     */
    public void learnVocabulary(View view) {
        utils.openAppPage(targetPackage);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        utils = new AppHelper(this);
        setContentView(R.layout.activity_grammar_result);
        Toolbar myToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(myToolbar);
        TextView totalView = (TextView) findViewById(R.id.total);
        TextView correctView = (TextView) findViewById(R.id.correct);
        TextView mistakeView = (TextView) findViewById(R.id.mistake);
        // Must be assigned before animateScore runs, because that method colours it and its
        // listener writes to it.
        resultText = (TextView) findViewById(R.id.result);

        TextView testTitleView = (TextView) findViewById(R.id.test_title);
        Intent intent = getIntent();
        // If an extra is missing it defaults to 1, so a launch with no extras shows 1 of 1 and a
        // score of 100.
        int total = intent.getIntExtra("total", 1);
        int correct = intent.getIntExtra("correct", 1);

        title = intent.getStringExtra("title");
        catTitle = intent.getStringExtra("cat_title");

        // Rounded as the test screen stores it: 2 of 3 gives 67.
        int percent = Math.round(correct * 100f / total);

        animateScore(percent);

        totalView.setText(Integer.toString(total));
        correctView.setText(Integer.toString(correct));
        mistakeView.setText(Integer.toString(total - correct));
        testTitleView.setText(title);
        setTitle("Your result!");

        if (!ApiConfig.isPremium) {
            LinearLayout adView1 = (LinearLayout) findViewById(R.id.adView);
            BaseAdView adview = new AdView(this);
            AdRequest request = new AdRequest.Builder().build();
            adView1.setVisibility(View.VISIBLE);
            adview.setAdSize(AdSize.BANNER);
            adview.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adview.loadAd(request);
            adView1.addView(adview);


        }
        // A separate AppHelper instance is used only for the prompt check.
        AppHelper appHelper = new AppHelper(this);
        setupLearnButton();
        setupChart(total, correct);
        if(appHelper.isPromptDue()){
            App app = (App)getApplication();
            app.showPrompt(this, appHelper);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated, so the toolbar shows no menu items here.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
