/*
 * Keeps one listening category's dialogs in the local database in step with a server, retrying on
 * a fixed schedule. The first start command sets up a Timer, and each tick runs syncDialogs. That
 * method picks the category from a saved preference, or else the first stored category, and sends
 * the date of the category's first cached dialog as max_date. It then fetches a JSON array
 * asynchronously with Ion. The callback inserts or updates each dialog, adds a category–dialog
 * link row when one is missing, and refreshes the category's cached dialog list. The DAO and
 * category fields are filled in syncDialogs and read later by that callback.
 */
package com.peltenor.english.audio.story.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;

import com.peltenor.english.audio.story.App;
import com.peltenor.english.audio.story.entities.ListeningCatDao;
import com.peltenor.english.audio.story.entities.ListeningCatDialogDao;
import com.peltenor.english.audio.story.entities.ListeningDialogDao;
import com.peltenor.english.audio.story.entities.ListeningQuestionDao;

import com.koushikdutta.async.future.FutureCallback;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.config.ApiConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.story.db.DaoSession;
import app.story.db.ListeningCat;
import app.story.db.ListeningCatDialog;
import app.story.db.ListeningDialog;

import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

import app.util.AppHelper;

public class DownloadListeningService extends Service {

    /**
     * Only read in onDestroy, which cancels notification id 1 when this field has been set.
     */
    NotificationManager notificationManager;

    /**
     * The category's dialog list as read in syncDialogs; after an import the callback clears it
     * and refills it from the reloaded relation.
     */
    private List<ListeningDialog> dialogs;
    DaoSession daoSession;
    ListeningDialogDao dialogDao;
    ListeningCatDao catDao;
    ListeningQuestionDao questionDao;
    /**
     * Chosen again on every sync, and still referenced by the pending HTTP callback, which links
     * imported dialogs to this category.
     */
    ListeningCat listeningCat;


    Long catId;
    boolean started = false;
    Timer timer;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through start
        // commands.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (timer != null) timer.cancel();
        if (notificationManager != null) notificationManager.cancel(1);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The first start command schedules the Timer, which onDestroy cancels: the first sync runs
        // 20 s later (20000 ms), then every 20 min (1200000 ms), on the Timer's background thread.
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    syncDialogs();
                }
            }, 20000, 1200000);
        }
        // START_STICKY lets the system recreate the service after it is killed; the new instance
        // has a null timer, so the schedule is set up again.
        return START_STICKY;
    }


    private void syncDialogs() {
        // The DAOs are fetched again on every tick, so the asynchronous callback uses the same
        // session as the sync that sent the request.
        daoSession = ((App) getApplication()).getDaoSession();
        dialogDao = daoSession.getListeningDialogDao();
        catDao = daoSession.getListeningCatDao();
        questionDao = daoSession.getListeningQuestionDao();

        // With no network the tick does nothing, and the next attempt comes at the next 20-minute
        // interval.
        if (!AppHelper.isNetworkAvailable(this)) {
            return;
        }

        // getLongPreference returns 0 for a missing key, so catId is never null here; if loading
        // that id yields null, the fallback below runs.
        catId = getLongPreference("listeningLearningCatId");
        if (catId != null) {
            listeningCat = catDao.load(catId);
        }

        if (listeningCat == null) {

            // Fallback to the first stored category; an empty list makes get(0) throw, and the
            // catch ends this sync.
            List<ListeningCat> listeningCats = catDao.loadAll();
            if (listeningCats == null) return;
            try {
                listeningCat = listeningCats.get(0);
            } catch (Exception ex) {
             return;
            }
        }
        dialogs = listeningCat.getDialogs();
        String maxDate = "";
        // max_date comes from the first dialog in the relation list; a null createdAt throws
        // inside format, and an empty max_date is sent instead.
        if (dialogs.size() > 0) {
            try {
                maxDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(dialogs.get(0).getCreatedAt());
            } catch (NullPointerException npe) {
                maxDate = "";
            }
        }

        // For example, category 7 gives BASE_URL/dialogs/7?max_date=..., with appendQueryParameter
        // encoding the spaces and colons of the date.
        String targetUrl = Uri.parse(ApiConfig.BASE_URL + "/dialogs/" + listeningCat.getId()).buildUpon()
                .appendQueryParameter("max_date", maxDate)
                .build().toString();

        Ion.with(this)
                .load(targetUrl)
                .asString()
                .withResponse()
                .setCallback(new FutureCallback<Response<String>>() {
                    @Override
                    public void onCompleted(Exception e, Response<String> result) {
                        // A failed request leaves result null and a non-200 status is ignored;
                        // both are dropped without a retry until the next tick.
                        if (result != null && result.getHeaders().code() == 200) {
                            String json = result.getResult();
                            if (json == null) {
                                return;
                            }

                            ListeningCatDialogDao listeningCatDialogDao = daoSession.getListeningCatDialogDao();


                            try {
                                JSONArray items = new JSONArray(json);
                                int max = items.length();
                                for (int i = 0; i < max; i++) {
                                    JSONObject obj = items.getJSONObject(i);

                                    // Loading by id reuses an existing row's entity, so a re-sent
                                    // dialog overwrites its fields rather than becoming a second
                                    // row.
                                    ListeningDialog dialog = dialogDao.load(obj.getLong("id"));
                                    if (dialog == null) {
                                        dialog = new ListeningDialog();
                                    }
                                    dialog.setId(obj.getLong("id"));
                                    dialog.setTitle(obj.getString("title"));
                                    dialog.setText(obj.getString("audio"));
                                    dialog.setTranslation(obj.getString("dialog").replace("/\"/g", "\\\""));
                                    dialog.setSortOrder(obj.getInt("liked"));
                                    dialog.setPosition(obj.getInt("status"));
                                    try {
                                        // The server's updated value becomes createdAt, which
                                        // feeds max_date on the next sync; on a parse error the
                                        // entity keeps its previous value.
                                        dialog.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(obj.getString("updated")));
                                    } catch (ParseException pe) {
                                        pe.printStackTrace();
                                    }

                                    // A second load decides between insert and update for the
                                    // entity filled above.
                                    if (dialogDao.load(obj.getLong("id")) == null) {
                                        dialogDao.insert(dialog);
                                    } else {
                                        dialogDao.update(dialog);
                                    }

                                    // The link table is filtered by both category and dialog id,
                                    // so syncing the same dialog again adds no duplicate link.
                                    List<ListeningCatDialog> catDialogs = listeningCatDialogDao.queryBuilder().where(ListeningCatDialogDao.Properties.CatId.eq(listeningCat.getId())).where(ListeningCatDialogDao.Properties.DialogId.eq(dialog.getId())).list();
                                    if (catDialogs.size() == 0) {
                                        ListeningCatDialog lcd = new ListeningCatDialog();
                                        lcd.setListeningCatId(listeningCat.getId());
                                        lcd.setListeningDialogId(dialog.getId());
                                        listeningCatDialogDao.insert(lcd);
                                    }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            // Resetting the relation makes the following getDialogs read the links
                            // stored during this import.
                            listeningCat.resetDialogs();
                            if (dialogs.size() != 0) listeningCat.resetDialogs();
                            dialogs.clear();
                            dialogs.addAll(listeningCat.getDialogs());

                        }
                    }
                });


    }

    /**
     * Reads the app's private preferences named after the package; a missing key yields 0 rather
     * than null.
     */
    public Long getLongPreference(String key) {
        SharedPreferences preferences = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

}
