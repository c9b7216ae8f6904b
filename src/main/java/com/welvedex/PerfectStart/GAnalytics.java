/*
 * The application: hands out one analytics Tracker for each TrackerName, made on first use.
 */
package com.welvedex.PerfectStart;

import java.util.HashMap;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GAnalytics extends Application {

	/**
	 * The property id that the classic activity's tracker starts with too.
	 */
	private static final String PROPERTY_ID = "UA-000000-0";

	public enum TrackerName {
		APP_TRACKER
	}

	private HashMap<TrackerName, Tracker> trackers = new HashMap<TrackerName, Tracker>();

	public synchronized Tracker getTracker(TrackerName name) {
		Tracker tracker = trackers.get(name);
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
			trackers.put(name, tracker);
		}
		return tracker;
	}
}
