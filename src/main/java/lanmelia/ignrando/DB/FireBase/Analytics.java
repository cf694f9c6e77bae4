/*
 * Sends named analytics events through Firebase Analytics, tagging each with the current user's
 * email and a caller-supplied name. Init must run with an Activity before LogEvent does anything.
 * Until then every LogEvent call returns at once, so events logged before Init are dropped rather
 * than queued.
 */
package lanmelia.ignrando.DB.FireBase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class Analytics {
    /**
     * Stays null until Init runs; LogEvent checks it to decide whether to skip logging.
     */
    private static FirebaseAnalytics mFirebaseAnalytics = null;

    public static final String EVENT_IGN_ROUTE_SENT_OK = "ign_route_sent_ok";
    public static final String EVENT_IGN_ROUTE_SENT_FAIL = "ign_route_sent_fail";
    public static final String EVENT_IGN_POI_SENT_OK = "ign_poi_sent_ok";
    public static final String EVENT_IGN_POI_SENT_FAIL = "ign_poi_sent_fail";
    public static final String EVENT_OUTDOOR_ROUTE_SENT_OK = "outdoor_route_sent_ok";
    public static final String EVENT_OUTDOOR_ROUTE_SENT_FAIL = "outdoor_route_sent_fail";


    static public void Init(Activity ctx){
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    }

    static public void LogEvent(String event_name, String name){
        if(mFirebaseAnalytics == null){
            return;
        }
        Bundle bundle = new Bundle();
        // ITEM_ID carries the user email, read from the FireBaseDB singleton at the moment of each
        // call rather than at Init.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, FireBaseDB.getInstance().userEmail);
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
        mFirebaseAnalytics.logEvent(event_name, bundle);
    }
}
