/*
 * Collects Android helpers: choosing a files directory, checking connectivity, opening store or
 * launch intents, sharing, showing a custom toast, and keeping int and long settings in the
 * activity's private SharedPreferences file named after its package. Instance methods rely on the
 * Activity given to the constructor, while the static ones take a Context. Ad checks combine
 * connectivity with ApiConfig.adsDisabled and a stored timestamp. The rate dialog keeps a popup
 * counter and a don't-show flag in that same preferences file.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.peltenor.english.audio.story.R;

import app.config.ApiConfig;

import java.io.File;

public class AppHelper {
	/**
	 * These are static, so all instances share them; every get or put call reassigns them, and
	 * they hold only the last file opened.
	 */
	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;
	private Activity activity;
	public AppHelper(Activity activity){
		this.activity=activity;
	}
	/**
	 * Returns null for a null context; otherwise it prefers the external app files directory and
	 * uses internal storage when storage is not mounted or the external directory is null.
	 */
	public static String getFilesDirectory(Context context) {
		if (context == null)
			return null;
		File file2 = null;

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && isExternalStorageMounted()) {
			file2 = context.getExternalFilesDir(null);
		} else {
			file2 = context.getFilesDir();
		}
		if(file2==null){
			//then use internal one
			file2= context.getFilesDir();
		}
        return file2.toString();
	}

	/**
	 * Environment.MEDIA_MOUNTED is the string "mounted", so this is true only for external storage
	 * mounted read-write.
	 */
	public static boolean isExternalStorageMounted() {
		if (!"mounted".equals(Environment.getExternalStorageState())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Any exception, including a null ConnectivityManager, is logged and reported as offline.
	 */
	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// if no network is available networkInfo will be null, otherwise
			// check if we are connected
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}

	/**
	 * A missing key reads as 0, as it does in getLong.
	 */
	public int getInt(String key) {
		preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		return preferences.getInt(key, 0);
	}

	public int getIntOrDefault(String key, int defaultValue) {
		preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		return preferences.getInt(key, defaultValue);
	}

	public Long getLong(String key){
		preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		return preferences.getLong(key, 0);
	}
	
	/*open the installed app, or its store page*/
	public void openAppPage(String packageName){
		// The market URI needs a store app to handle it; when none does, ActivityNotFoundException
		// falls back to the web store page.
		if (!isAppInstalled(packageName))
		    try {
		    	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
		    } catch (ActivityNotFoundException notFound) {
		    	activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
		    }else{
		    	Intent LaunchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
				activity.startActivity(LaunchIntent);
		    }
	}
	/*end open the installed app, or its store page*/
	/*check if app is installed*/
	public boolean isAppInstalled(String packageName){
		// An app counts as installed only if it has a launcher intent, so an installed app without
		// one is treated as missing.
		return activity.getPackageManager().getLaunchIntentForPackage(packageName)!=null;
	}
	
	/*is online*/
	public boolean isOnline() {
		try {
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			// if no network is available networkInfo will be null, otherwise
			// check if we are connected
			if (networkInfo != null && networkInfo.isConnected()) {
				return true;
			}
		} catch (Exception e) {
			Log.v("error", e.toString());
		}
		return false;
	}
	/*end is online*/
	/*is ads allowed*/
	public boolean canShowAds(){
		return isOnline()&&!ApiConfig.adsDisabled;
	}
	/*end is ads allowed*/
	/*can request ad*/
	public boolean isAdTimeAllowed(){
		// A missing lastclickad reads as 0, so with no stored time any current time passes; a
		// stored time later than now blocks ads until the clock reaches it.
		if(isOnline()&&!ApiConfig.adsDisabled){
			Long today=System.currentTimeMillis();
			Long lastTime=getLong("lastclickad");
			if(today>=lastTime){
				return true;	
			}else{
				return false;
			}
		}
		return false;
	}
	/*end can request ad*/
	public void openRatePage(){
		try{  
			Uri MyUri = Uri.parse("market://details?id=" + activity.getPackageName());  
			activity.startActivity(new Intent(Intent.ACTION_VIEW, MyUri)); 
		}catch(ActivityNotFoundException e){
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName())));
		}
	}
	/*rate prompt is due until "Don't Show Again" is chosen*/
	public boolean isPromptDue(){
		// Missing reads as 0, so the prompt stays due until dontShowRate is stored as exactly 1.
		return getIntOrDefault("dontShowRate",0)!=1;
	}
	/*rate dialog*/
	public void showRateDialog(String key) {

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(R.string.rate_5_stars_title)
                .setIcon(R.mipmap.ic_launcher)
                .setMessage(R.string.rate_5_stars_content)
                .setPositiveButton(R.string.rate_5_stars_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        openRatePage();
                        // This overwrites the increment already made below, so the neutral button
                        // first returns on the fourth dialog after a rating.
                        putInt("ratePopupCount",8);
                    }
                })
                .setNegativeButton(R.string.rate_5_stars_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining closes the host activity.
                        activity.finish();
                    }
                });
        // With no stored count the check reads 0 but the increment below reads 8, so the calls
        // store 9, 10 and 11, and the fourth call is the first to pass 10 and add the button.
        if(getIntOrDefault("ratePopupCount",0)>10){
            alertDialog.setNeutralButton("Don't Show Again", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    putInt("dontShowRate",1);
                }
            });
        }
        putInt("ratePopupCount",getIntOrDefault("ratePopupCount",8)+1);
        alertDialog.show();
    }

	/**
	 * commit writes to disk synchronously before it returns.
	 */
	public void putInt(String key, int value) {
		preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public void putLong(String key, Long value) {
		preferences = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public void shareApp(String str ,String content) {
		// The share text is the given content followed by this package's web store link; str
		// becomes the subject.
		String text= content +" "+"https://play.google.com/store/apps/details?id="+activity.getPackageName();
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_SUBJECT,str);
		i.putExtra(Intent.EXTRA_TEXT, text);
		activity.startActivity(Intent.createChooser(i,"Share this app"));
	}

	public void showToast(Integer text) {
		LayoutInflater inflater = activity.getLayoutInflater();
		// Unlike showToastMessage, the Integer below unboxes and calls setText(int), so text must
		// be a string resource id.
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

		TextView txt = (TextView) layout.findViewById(R.id.text);
		txt.setText(text);

		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}

	/**
	 * Builds the same custom toast as showToast, but sets the given string directly.
	 */
	public void showToastMessage(String text) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast, (ViewGroup) activity.findViewById(R.id.toast_layout_root));

		TextView txt = (TextView) layout.findViewById(R.id.text);
		txt.setText(text);

		Toast toast = new Toast(activity.getApplicationContext());
		toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();

	}
}
