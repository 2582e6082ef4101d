/*
 * A lazily created singleton that caches one analytics tracker per tracker name. The app tracker
 * is built from an XML configuration, and any other name uses a fixed property id. Both getTracker
 * overloads share the cache, and the no-argument one uses the context kept from the first
 * getInstance call.
 */
package com.melneren.WordSearch;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class Analytics {
	private Context mContext;
	static Analytics sAnalytics;
	
	/**
	 * Only the context passed on the first call is stored; later arguments are ignored.
	 */
	public static Analytics getInstance(Context c) {
		if (sAnalytics == null) {
			sAnalytics = new Analytics();
			sAnalytics.init(c);
		}
		
		return sAnalytics;
	}
	
	private void init(Context c) {
		mContext = c;
	}
	
	public enum TrackerName {
		APP_TRACKER, // App tracker
		GLOBAL_TRACKER, // Global tracker for google analytics
		ECOMMERCE_TRACKER // E-commerce tracker
	}

	HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();
	private static final String PROPERTY_ID = "UA-00000000-0";

	/**
	 * Synchronized so that only one tracker is built per name. The first request for a name
	 * creates and caches it, and later requests return the cached object.
	 */
	synchronized Tracker getTracker(TrackerName trackerId, Context c) {
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(c);

			Tracker t;

			if (trackerId == TrackerName.APP_TRACKER) {
				// App tracker
				t = analytics.newTracker(R.xml.app_tracker);
			} else {
				// General google analytics tracker
				t = analytics.newTracker(PROPERTY_ID);
			}

			mTrackers.put(trackerId, t);
		}
		
		return mTrackers.get(trackerId);
	}

	synchronized Tracker getTracker() {
		TrackerName trackerId = TrackerName.APP_TRACKER;
		
		if (!mTrackers.containsKey(trackerId)) {
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);

			Tracker t;
			if (trackerId == TrackerName.APP_TRACKER) {
				// App tracker
				t = analytics.newTracker(R.xml.app_tracker);
			} else {
				// General google analytics tracker
				t = analytics.newTracker(PROPERTY_ID);
			}

			mTrackers.put(trackerId, t);
		}
		
		return mTrackers.get(trackerId);
	}
}
