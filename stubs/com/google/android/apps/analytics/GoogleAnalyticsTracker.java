/*
 * Stand-in for GoogleAnalyticsTracker of the older analytics library, which no registry serves.
 * It has only the members that the classic activity calls and hands each on to the served
 * Google Analytics library.
 */
package com.google.android.apps.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsTracker {

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	private Tracker tracker;

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void start(String accountId, Context context) {
		tracker = GoogleAnalytics.getInstance(context).newTracker(accountId);
	}

	public void trackPageView(String page) {
		tracker.setScreenName(page);
		tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	public void trackEvent(String category, String action, String label, int value) {
		tracker.send(new HitBuilders.EventBuilder().setCategory(category).setAction(action)
				.setLabel(label).setValue(value).build());
	}
}
