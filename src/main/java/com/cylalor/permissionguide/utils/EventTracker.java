/*
 * Sends analytics events through one lazily created shared instance, labelling each with a fixed
 * prefix, the action and the magic value, and printing and swallowing any failure to send.
 */
package com.cylalor.permissionguide.utils;

import android.content.Context;

import unnamed.Analytics;
import unnamed.AnalyticsEvent;

public class EventTracker {
    private static EventTracker instance;

    private EventTracker() {
    }

    public synchronized static EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }

        return instance;
    }

    public void trackEvent(Context context, String category, String action, String magic, Long value) {
        try {
            // For action "start" and magic "m1" the label becomes "PGuide-start-m1"; the category
            // goes in as the event name.
            Analytics.getTracker().send(new AnalyticsEvent(category)
                    .put("action", action)
                    .put("label", "PGuide-" + action + "-" + magic));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
