/*
 * Lists the test pages of one category as "Test 1", "Test 2" and so on, each with the score saved
 * for that page, or a blank when none is saved. The row count is pageCount. setCat must be called
 * before the first row is drawn, because getView reads the category's id.
 */
package adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltenor.english.audio.story.R;

import app.story.db.GrammarCat;

/**
 * One row per test page of a category, with the score GrammarTestByCatActivity saved for that page
 * under "cat_test_<catId>_<page>".
 */
public class GrammarTestAdapter extends BaseAdapter {
    private Context context;
    private int pageCount;
    private GrammarCat cat;

    public GrammarTestAdapter(Context context, int pageCount) {
        this.context = context;
        this.pageCount = pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    public void setCat(GrammarCat cat) {
        this.cat = cat;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Object getItem(int position) {
        // An item is just its page index; no data object stands behind a row.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.row_grammar_test, parent, false);
        }
        // Same preferences file as app.util.AppHelper.
        SharedPreferences prefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // For category id 7, row 0 reads the key "cat_test_7_0" and is titled "Test 1"; a stored
        // 80 shows as "80%".
        String key = "cat_test_" + cat.getId() + "_" + position;
        ((TextView) convertView.findViewById(R.id.testTitle)).setText("Test " + (position + 1));
        ((TextView) convertView.findViewById(R.id.testScore)).setText(prefs.contains(key) ? prefs.getInt(key, 0) + "%" : "");
        return convertView;
    }
}
