/*
 * Receives a broadcast that carries a referrer string, stores its campaign fields and, once per
 * install, starts the IPTracker service. onReceive first passes the raw referrer to saveParams,
 * which parses utm_ parameters into shared preferences, so those values are rewritten on every
 * broadcast. The TRK_DONE flag, kept through SharedPrefUtil, is checked only after that save.
 */
package com.ralsanix.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class InsReciever extends BroadcastReceiver {

    private Context context;

    public static final String TRACKING_URL = "http://ins.tracking.example/install/sbt/?";

    private static final String SOURCE = "snkbeats";

    private static final String PIXEL = "SNK4702_SNK4603_SNK2346";

    public static String rGisV = "9191919191919191", xObtk = "9191919191919191";

    @Override
    public void onReceive(Context context, Intent intent) {

        // saveParams builds its SharedPrefUtil from this field, so it must be set before that
        // call.
        this.context = context;

        if (intent == null) {
            return;
        }

        try {

            String referrer = intent.getStringExtra("referrer");

            if (referrer == null) {
                // Falls back to the "ref" extra when "referrer" is absent; with neither, nothing
                // is saved.
                referrer = intent.getStringExtra("ref");
            }

            if (referrer == null) {
                return;
            }

            saveParams(referrer);

            SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context);

            if (sharedPrefUtil.getBoolean("TRK_DONE")) {
                return;
            }

            sharedPrefUtil.saveString("referurl", "" + referrer);

            // TRK_DONE is set only after startService returns, so an exception here leaves the
            // flag unset and a later broadcast tries again.
            context.startService(new Intent(context, IPTracker.class));

            sharedPrefUtil.saveBoolean("TRK_DONE", true);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    private void saveParams(String referrer) {
        try {

            referrer = "" + referrer;

            // Dummy base URL, only used so the referrer can be parsed as a query string
            String URL = "http://www.placeholder.example/post.html?";

            // "%2526" is a doubly encoded "&": this decode gives "%26", and the decode below gives
            // "&", so the parameters split correctly.
            if (referrer.contains("%2526")) {
                referrer = Uri.decode(referrer);
            }

            // Drops anything before the first utm_source, so "x=1&utm_source=a" becomes
            // "utm_source=a"; with no utm_source the query is empty and every field falls back.
            if (!referrer.startsWith("utm_source")) {
                int indexOf = referrer.indexOf("utm_source");
                if (indexOf != -1) {
                    referrer = referrer.substring(indexOf);
                } else {
                    referrer = "";
                }
            }

            Uri parse = Uri.parse(Uri.decode(URL + referrer));

            SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(context);

            String source = parse.getQueryParameter("utm_source") == null ? "" : parse.getQueryParameter("utm_source");

            String medium = parse.getQueryParameter("utm_medium") == null ? "" : parse.getQueryParameter("utm_medium");

            String term = parse.getQueryParameter("utm_term") == null ? "" : parse.getQueryParameter("utm_term");

            String content = parse.getQueryParameter("utm_content") == null ? "" : parse.getQueryParameter("utm_content");

            String campaign = parse.getQueryParameter("utm_campaign") == null ? "" : parse.getQueryParameter("utm_campaign");

            // A medium is kept only if it ends with "_runt" in any letter case; otherwise PIXEL is
            // stored.
            if (medium == null || medium.isEmpty() || !medium.toLowerCase().endsWith("_runt")) {
                medium = PIXEL;
            }

            if (term == null || term.isEmpty() || term.equalsIgnoreCase("null")) {
                term = SOURCE;
            }

            sharedPrefUtil.saveString("CAMP", "" + campaign);

            sharedPrefUtil.saveString("SOURCE", "" + source);

            // PUB and CAMP both receive the utm_campaign value.
            sharedPrefUtil.saveString("PUB", "" + campaign);

            sharedPrefUtil.saveString("PIX", "" + medium);

            sharedPrefUtil.saveString("UTM_CONTENT", "" + content);

            sharedPrefUtil.saveString("utm_term", "" + term);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
