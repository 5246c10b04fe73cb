/*
 * Stand-in for Firebase Analytics, which no registry here serves: it keeps the logged events in
 * memory, one per logEvent call, as name and parameters.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseAnalytics {

    private static final FirebaseAnalytics instance = new FirebaseAnalytics();
    private final List<Object[]> events = Collections.synchronizedList(new ArrayList<Object[]>());

    public static FirebaseAnalytics getInstance(Context context) {
        return instance;
    }

    public void logEvent(String name, Bundle params) {
        // Only kept in memory, unlike Firebase Analytics, which uploads logged events.
        events.add(new Object[]{name, params});
    }

    public List<Object[]> getEvents() {
        return events;
    }
}
