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

import dialogs.DialogBuilder;
import future.FutureCallback;
import http.HttpClient;
import http.HttpResponse;

public class PromoDialog {
    DialogBuilder dialog;
    Activity activity;
    AppHelper helper;
    String promoJson;
    String targetPackage;
    boolean finishOnDismiss = false;

    public PromoDialog(Activity activity) {
        this.activity = activity;
        helper = new AppHelper(activity);
    }

    private void buildDialog() {
        targetPackage = "com.example.ieltsvocabularies";
        if (dialog == null) {
            dialog = new DialogBuilder(activity);
            dialog.title(StringId.value)
                    .positiveText("Learn More")
                    .customView(LayoutRes.promoDialog)
                    .style(StyleId.value)
                    .cancelable(true);
        }
        if (promoJson!=null && promoJson.length()>5) {
            try {
                JSONArray items = new JSONArray(promoJson);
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
                HttpClient.with(activity).load("http://apps.example" + image).asBitmap().placeholder(DrawableId.placeholder).intoImageView(icon);
                dialog.findViewById(ViewId.promoGroupButton).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // the last installed app of the group wins over the promoted package
                        String openTarget = targetPackage;
                        for (int i=0; i < groups.length(); i++) {
                            try {
                                String id = groups.getString(i);
                                if (helper.isAppInstalled(id)) {
                                    openTarget = groups.getString(i);
                                }
                            } catch (JSONException e) {e.printStackTrace();}
                        }
                        helper.openAppOrStore(openTarget);
                    }
                });
            } catch (Exception ignored) {}
        }

        final Activity self = activity;
        dialog.findViewById(ViewId.promoAppButton).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppHelper helper = new AppHelper(self);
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
        if (dialog!=null) dialog.show();
        if (!helper.isNetworkAvailable()) return;
        HttpClient.with(activity).load("http://apps.example/promote/v1?package=" + activity.getPackageName())
            .asString()
            .withResponse()
            .setCallback(new FutureCallback<HttpResponse<String>>() {
                @Override
                public void onCompleted(Exception e, HttpResponse<String> response) {
                    if (response!=null && response.getHeaders().code()==200) setPromoJson(response.getResult());
                }
            });
    }
}
