/*
 * Wraps an Activity to resolve a files directory, read and write shared preferences, launch
 * another app or open its store page, check connectivity and show a custom toast. Every preference
 * method re-fetches its SharedPreferences and stores it in static fields, so those fields are
 * shared by all instances and hold whatever the latest call fetched. Most preference methods use a
 * private file named after the package; getIeltsPref uses a separate "ielts" file. The two storage
 * methods are static and need no Activity.
 */
package app.promo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

public class AppHelper {
    /**
     * Static, so every AppHelper instance shares and overwrites these handles on each preference
     * call.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor prefsEditor;
    private Activity activity;

    public AppHelper(Activity a) {
        activity = a;
    }

    /**
     * Returns the app-specific external files directory when external storage reports mounted,
     * otherwise the internal files directory; a null context yields null.
     */
    public static String getStorageDir(Context context) {
        if (context == null) return null;
        File cacheDir;
        String storage = Environment.getExternalStorageState();
        if (storage.equals(Environment.MEDIA_MOUNTED) && isExternalStorageMounted()) {
            cacheDir = context.getExternalFilesDir(null);
        } else cacheDir = context.getFilesDir();
        return cacheDir.toString();
    }

    public static boolean isExternalStorageMounted() {
        String storageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            return true;
        }
        return false;
    }

    /**
     * Reads from the package-named private preferences file, returning def when the key is absent.
     */
    public int getIntPref(String name, int def) {
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getInt(name, def);
    }

    public String getStringPref(String name, String def) {
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(name, def);
    }

    public String getStringPrefOrNull(String name) {
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        return prefs.getString(name, null);
    }

    /**
     * Reads from the "ielts" file, not the package-named file, so values written by putStringPref
     * are not visible here.
     */
    public String getIeltsPref(String name, String def) {
        prefs = activity.getSharedPreferences("ielts", Context.MODE_PRIVATE);
        return prefs.getString(name, def);
    }
    /**
     * When the package has no launch intent, opens its store page through the market scheme and
     * falls back to the web store URL if no activity handles market links; otherwise starts the
     * app directly.
     */
    public void openAppOrStore(String appPackageName) {
        if (!isAppInstalled(appPackageName)) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException anfe) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
            }
        } else {
            Intent LaunchIntent = activity.getPackageManager().getLaunchIntentForPackage(appPackageName);
            activity.startActivity(LaunchIntent);
        }
    }

    /**
     * "Installed" means the package has a launch intent, so an installed package without a
     * launcher activity counts as not installed.
     */
    public boolean isAppInstalled(String appPackageName) {
        Intent mIntent = activity.getPackageManager().getLaunchIntentForPackage(appPackageName);
        return mIntent != null;
    }

    /**
     * Any exception while querying connectivity is logged and reported as offline, and a null
     * active network also gives false.
     */
    public boolean isNetworkAvailable() {
        boolean available = true;
        try {
            android.net.ConnectivityManager connectivityManager = (android.net.ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
            available = activeNetwork != null && activeNetwork.isConnected();
        } catch (Exception e) {
            Log.v("error", e.toString());
            available = false;
        }
        return available;
    }

    public void putIntPref(String name, int value) {
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putInt(name, value);
        // commit writes synchronously, so the caller waits for the disk write to finish.
        prefsEditor.commit();
    }

    public void putStringPref(String name, String value) {
        prefs = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        prefsEditor.putString(name, value);
        prefsEditor.commit();
    }

    /**
     * Inflates the custom toast layout, sets the message and shows it long, centered horizontally.
     */
    public void showToast(String msg) {
        LayoutInflater li = activity.getLayoutInflater();
        View view = li.inflate(LayoutRes.customToast, (ViewGroup) activity.findViewById(ViewId.toastRoot));
        TextView text = (TextView) view.findViewById(ViewId.toastText);

        text.setText(msg);
        Toast toast = new Toast(activity.getApplicationContext());
        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }
}
