/*
 * Sends one tracking request per intent, on the IntentService worker thread, built from referrer
 * values stored through SharedPrefUtil. Each key in KEYS is read, URL-encoded and appended as
 * key=value&. The URL is then opened and closed without reading a body.
 */
package com.ralsanix.myapplication;

import android.app.IntentService;
import android.content.Intent;

import java.net.URL;
import java.net.URLEncoder;

public class IPTracker extends IntentService {

    /**
     * This order is the order of the query parameters; a key never saved is sent with an empty
     * value.
     */
    private static final String[] KEYS = {"referurl", "SOURCE", "CAMP", "PUB", "PIX", "UTM_CONTENT", "utm_term"};

    public IPTracker() {
        super("IPTracker");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {

            SharedPrefUtil sharedPrefUtil = new SharedPrefUtil(this);

            // When the tracking.url system property is set, it replaces InsReciever.TRACKING_URL;
            // the prefix must already end where parameters can begin, such as "?".
            StringBuilder url = new StringBuilder(System.getProperty("tracking.url", InsReciever.TRACKING_URL));

            for (String key : KEYS) {
                url.append(key).append('=').append(URLEncoder.encode(sharedPrefUtil.getString(key), "UTF-8")).append('&');
            }

            // Opening the stream issues the GET; any failure is caught below and only printed.
            new URL(url.toString()).openStream().close();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
