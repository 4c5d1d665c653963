/*
 * Shows a dialog promoting another app, filled from JSON fetched from a server. fetchPromo shows
 * any dialog that already exists, then, if online, requests promo data for this package; a 200
 * response goes through setPromoJson to buildDialog, which creates the dialog once and fills it
 * from the first array item. buildDialog does not show the dialog, so content from a fetch appears
 * only on a later fetchPromo call, and a first call shows nothing. Only the exit button makes
 * dismissal finish the activity.
 */
package app.promo;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.rey.material.app.Dialog;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.Response;

public class PromoDialog {
    Dialog dialog;
    Activity activity;
    AppHelper helper;
    String promoJson;
    String targetPackage;
    /**
     * Set only by the exit button and cleared by each fetchPromo, so cancelling or pressing back
     * leaves the activity running.
     */
    boolean finishOnDismiss = false;

    public PromoDialog(Activity activity) {
        this.activity = activity;
        helper = new AppHelper(activity);
    }

    private void buildDialog() {
        // Reset on every build and overwritten by the JSON "package" value once parsing reaches
        // it.
        targetPackage = "com.example.ieltsvocabularies";
        // Created once; later builds reuse this dialog and refill its views.
        if (dialog == null) {
            dialog = new Dialog(activity);
            dialog.title(StringId.value)
                    .positiveAction("Learn More")
                    .contentView(LayoutRes.promoDialog)
                    .applyStyle(StyleId.value)
                    .cancelable(true);
        }
        // Bodies of five characters or fewer, such as "[]" or "null", skip parsing and leave the
        // default target.
        if (promoJson!=null && promoJson.length()>5) {
            try {
                JSONArray items = new JSONArray(promoJson);
                // Only the first item is used; an empty array throws here and is caught below.
                JSONObject item = items.getJSONObject(0);
                targetPackage = item.getString("package");
                String image = item.getString("image");
                String title = item.getString("title");
                String description = item.getString("description");
                final JSONArray groups = item.getJSONArray("groups");
                TextView text = dialog.findViewById(ViewId.promoTitle);
                ImageView icon = dialog.findViewById(ViewId.promoImage);

                TextView description2 = dialog.findViewById(ViewId.promoDescription);
                description2.setText(Html.fromHtml(description));
                text.setText(title);
                Ion.with(activity).load("http://apps.example" + image).withBitmap().placeholder(DrawableId.placeholder).intoImageView(icon);
                dialog.findViewById(ViewId.promoGroupButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the last installed app of the group wins over the promoted package
                        String openTarget = targetPackage;
                        // For example, with groups ["a","b","c"] where a and c are installed, c is
                        // opened; a bad entry is skipped and the loop continues.
                        for (int i=0; i < groups.length(); i++) {
                            try {
                                String id = groups.getString(i);
                                if (helper.isAppInstalled(id)) {
                                    openTarget = id;
                                }
                            } catch (JSONException e) {e.printStackTrace();}
                        }
                        helper.openAppOrStore(openTarget);
                    }
                });
            } catch (Exception ignored) {}
        }

        // Listeners are reattached on each build, replacing earlier ones, and targetPackage is
        // read at click time.
        dialog.findViewById(ViewId.promoAppButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    helper.openAppOrStore(targetPackage);
                }
            });

        dialog.findViewById(ViewId.promoExitButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    finishOnDismiss = true;
                }
            });

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
           @Override
           public void onDismiss(DialogInterface dialog) {
                if (finishOnDismiss) {
                   activity.finish();
                }
           }
        });
    }

    public void setPromoJson(String json) {
        promoJson = json;
        buildDialog();
    }

    public void fetchPromo() {
        finishOnDismiss = false;
        // Shows the dialog built from an earlier response, if any.
        if (dialog!=null) dialog.show();
        if (!helper.isNetworkAvailable()) return;
        Ion.with(activity).load("http://apps.example/promote/v1?package=" + activity.getPackageName())
            .asString()
            .withResponse()
            .setCallback(new FutureCallback<Response<String>>() {
                @Override
                public void onCompleted(Exception e, Response<String> response) {
                    // Errors and non-200 responses are ignored; a 200 result rebuilds the dialog
                    // without showing it.
                    if (response!=null && response.getHeaders().code()==200) setPromoJson(response.getResult());
                }
            });
    }
}
