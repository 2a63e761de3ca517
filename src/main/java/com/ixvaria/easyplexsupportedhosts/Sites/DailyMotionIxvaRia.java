/*
 * Resolves a Dailymotion link into playable stream URLs. fetch reduces the link to an id with
 * fixURL, requests the player metadata JSON through Volley, and turns each entry under
 * qualities.auto into a model labelled "Normal". The caller hears back only through the callback:
 * onTaskCompleted with a non-empty list, or onError. The queue is stopped in both the response and
 * the error path.
 */
package com.ixvaria.easyplexsupportedhosts.Sites;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixvaria.easyplexsupportedhosts.IxvaRiaSupportedHosts;
import com.ixvaria.easyplexsupportedhosts.Model.IxvaRiaSupportedHostsModel;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DailyMotionIxvaRia {
    public static void fetch(String url, IxvaRiaSupportedHosts.OnTaskCompleted onComplete, Context context) {
        ArrayList<IxvaRiaSupportedHostsModel> ixvaRiaSupportedHostsModels = new ArrayList<>();
        String dailyMotionUrl = "https://www.dailymotion.com/player/metadata/video/" + fixURL(url);
        // Each call builds its own queue, which is stopped inside the first callback it gets.
        RequestQueue queue = Volley.newRequestQueue(context);
        StringRequest sr = new StringRequest(Request.Method.GET, dailyMotionUrl, response -> {
            queue.stop();
            try {
                JsonObject jsonObject = new Gson().fromJson(response, JsonObject.class);

                // Only the entries under qualities.auto are read; a body without that object and
                // array throws here and is reported through onError below.
                JsonArray auto = jsonObject.get("qualities").getAsJsonObject().get("auto").getAsJsonArray();

                for (JsonElement r : auto) {

                    String dMotionUrl = r.getAsJsonObject().get("url").getAsString();
                    IxvaRiaSupportedHostsModel ixvaRiaSupportedHostsModel = new IxvaRiaSupportedHostsModel();
                    ixvaRiaSupportedHostsModel.setQuality("Normal");
                    ixvaRiaSupportedHostsModel.setUrl(dMotionUrl);
                    ixvaRiaSupportedHostsModels.add(ixvaRiaSupportedHostsModel);
                }
            } catch (RuntimeException e) {
                // Dropping the entries already added means a failure partway through the loop is
                // never reported as a partial success.
                ixvaRiaSupportedHostsModels.clear();
            }
            // An empty auto array also leads to onError.
            if (!ixvaRiaSupportedHostsModels.isEmpty()) {
                onComplete.onTaskCompleted(ixvaRiaSupportedHostsModels, false);
            } else onComplete.onError();


        }, error -> {
            queue.stop();
            onComplete.onError();
        });
        queue.add(sr);
    }

    // Takes the video id from a Dailymotion link; returns the input unchanged if no "com/" part is found.
    private static String fixURL(String url) {
        String file_id = url;
        // find uses the first "com/" and keeps everything after it up to a single quote or the
        // end, so a query string stays in the id.
        final Pattern pat = Pattern.compile("com\\/([^']*)");
        final Matcher matcher = pat.matcher(url);
        if (matcher.find()) {
            file_id = matcher.group(1);
            assert file_id != null;
            file_id = file_id.replace("video/", "");
        }
        return file_id;
    }
}
