/*
 * A base activity that reports screen time and user events to analytics. onResume reports the
 * activity start and records the start time. onPause reports the stop, configures the tracker and
 * sends a timing hit labelled by getCurrentActivityName, which subclasses may override. The
 * tracker field is static, so every subclass instance shares the one fetched in onStart.
 */
package com.melneren.WordSearch;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAPIActivity extends Activity {
	private static Tracker mTracker;
	private long start; // start time of Activity
	
	/**
	 * Override this to give each screen its own label in timing hits and screen names; the default
	 * is this base class's simple name.
	 */
	protected String getCurrentActivityName() {
		return GoogleAPIActivity.class.getSimpleName();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Try to get a tracker
		Context c = this.getApplicationContext();
		Analytics analytics = Analytics.getInstance(c);
		mTracker = analytics.getTracker(Analytics.TrackerName.APP_TRACKER, c);
		
	}
	
	@Override
	protected void onPause() {		
		super.onPause();

		Context c = this.getApplicationContext();
	
		GoogleAnalytics ganalytics = GoogleAnalytics.getInstance(this);
		ganalytics.reportActivityStop(this);
		
		// The time since the last onResume. For example, resuming at 1000 and pausing at 4500
		// gives 3500 ms.
		long delta = System.currentTimeMillis() - start;
		if (mTracker == null) {
			// Create a new tracker
			Analytics analytics = Analytics.getInstance(c);
			mTracker = analytics.getTracker(Analytics.TrackerName.APP_TRACKER,
					c);
		}
		
		// These settings are applied again on every pause, to whichever tracker is shared at that
		// moment.
		mTracker.enableAdvertisingIdCollection(true);
		mTracker.enableAutoActivityTracking(true);
		mTracker.enableExceptionReporting(true);
		mTracker.setScreenName(getCurrentActivityName());
		mTracker.send(new HitBuilders.TimingBuilder()
			.setCategory("ScreenDuration")
			.setValue(delta)
			.setLabel(getCurrentActivityName())
			.build()
		);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(getApplicationContext());
		analytics.reportActivityStart(this);
		
		start = System.currentTimeMillis();
	}
		
	/**
	 * The event methods use the tracker set in onStart or onPause, so they belong after the
	 * activity has started.
	 */
	public void onSyncQuoteHit() {
		mTracker.send(new HitBuilders.EventBuilder()
			.setAction("UpdateQuote")
			.setCategory("UpdateQuote")
			.setLabel("UpdateQuotes")
			.build()
		);
	}
	
	public void onFilterHit(String filter) {
		mTracker.send(new HitBuilders.EventBuilder()
			.setAction("FilterChange")
			.setCategory("Filters")
			.setLabel(filter)
			.build()
		);
	}
	
	public void onThemeHit(String themeString) {
		mTracker.send(new HitBuilders.EventBuilder()
			.setAction("ThemeChange")
			.setCategory("Themes")
			.setLabel(themeString)
			.build()
		);
	}
}
