/*
 * Sends screen views, events and exception reports to Google Analytics through one of three
 * trackers, each created lazily and then reused from a static cache. Every send method gets its
 * tracker from getTracker, builds a hit with HitBuilders and swallows a NullPointerException, so a
 * failure to obtain or use a tracker drops the hit silently. initCrashConfiguration installs an
 * ExceptionReporter as the default uncaught-exception handler, wrapping the handler that was in
 * place before.
 */
package com.galviren.library.log;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.beldero.beldero1.R;
import com.galviren.library.domain.AppGlobal;
import com.galviren.library.resource.Configurations;

import java.util.HashMap;

public class LogAnalytics {

  /**
   * Read once, when the class is first loaded, from the connection configuration; it is used only
   * for APP_TRACKER.
   */
  protected static String PROPERTY_ID = Configurations.Connection.getGoogleAnalytics_APP_ID();
    /**
     * Holds at most one tracker per TrackerName; entries are added in getTracker and never
     * removed.
     */
    protected static HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();


    /**
     * Enum used to identify the tracker that needs to be used for tracking.
     */
    protected enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        MARKETING_TRACKER
    }

    /**
     * @return the cached tracker for the given id, created on first use
     */
    protected static synchronized Tracker getTracker(TrackerName trackerId) throws NullPointerException {
        Tracker t;
        // The first request for an id builds its tracker: APP_TRACKER from the property id,
        // GLOBAL_TRACKER from the global_tracker XML and any other id from the marketing_tracker
        // XML.
        if (!mTrackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(AppGlobal.getAppContext());


            if (trackerId == TrackerName.APP_TRACKER) {
                t = analytics.newTracker(PROPERTY_ID);
            }

            else if (trackerId == TrackerName.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            }

           else {
                t = analytics.newTracker(R.xml.marketing_tracker);
            }
            mTrackers.put(trackerId, t);
        }
        return mTrackers.get(trackerId);
    }


    protected static void sendPath(TrackerName trackerId, String path) {
        try {
            Tracker t = getTracker(trackerId);
            t.setScreenName(path);
            t.send(new HitBuilders.AppViewBuilder().build());
        } catch (NullPointerException npx) {
        }

    }

    protected static void sendException(TrackerName trackerId, String nameException, String stackTrace, boolean isFatal) {

        try {
            Tracker t = getTracker(trackerId);
            t.send(new HitBuilders.ExceptionBuilder().setDescription(nameException + ":" + stackTrace).setFatal(isFatal).build());
        } catch (NullPointerException npx) {
        }
    }

    protected static void sendEvent(TrackerName trackerId, String category, String action, String label) {
        try {
            Tracker t = getTracker(trackerId);
            t.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action).setLabel(label).build());
        } catch (NullPointerException npx) {
        }
    }

    /**
     * Method used to initialise the ExceptionReporter for catching the app uncaught exceptions.
     */
    protected static void initCrashConfiguration(TrackerName trackerId) {


        try {
            // The reporter wraps whichever default handler is current at this moment and passes
            // crashes on to it, so a handler set after this call replaces the reporter instead of
            // being wrapped.
            Tracker t = getTracker(trackerId);

            // Set the custom crash report using the analytics configuration.
            ExceptionReporter myHandler = new ExceptionReporter( t, Thread
                    .getDefaultUncaughtExceptionHandler(), AppGlobal.getAppContext());

            // Handler which would help in catching the program crash and fatal error.
            Thread.setDefaultUncaughtExceptionHandler(myHandler);
        } catch (NullPointerException npx) {
        }


    }


}
