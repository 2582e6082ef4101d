/*
 * A relative layout that holds the banner ad view. It hides itself when the saved ad-removal flag
 * is set and otherwise stays visible. The ad view is looked up again after inflation, and loadAd
 * sends a default request only when that view was found.
 */
package com.melneren.WordSearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class AdLayout extends RelativeLayout {
	private AdView mAdView;
	private boolean mAdRemevalPurchased;
	
	public AdLayout(Context context) {
		super(context);
		init(context);
	}
	
	public AdLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public AdLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	/**
	 * Visibility is decided once, from the saved purchase flag, so a purchase made later does not
	 * hide a layout that already exists.
	 */
	private void init(Context context) {
		mAdView = (AdView)findViewById(R.id.ads_view);
		
		mAdRemevalPurchased = WordUtils.loadAdRemovealPurchased(context);
		
		if (mAdRemevalPurchased) {
			setVisibility(View.GONE);
		}
		else {
			setVisibility(View.VISIBLE);
			
		}
	}
	
	/**
	 * The constructor runs before an inflated layout's children are added, so the ad view is
	 * looked up again once they are.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAdView = (AdView)findViewById(R.id.ads_view);
	}
	
	/**
	 * Does nothing if no child with the ads_view id was found.
	 */
	public void loadAd() {
		if (mAdView != null) {
			AdRequest adRequest = new AdRequest.Builder()
				.build();
		
			mAdView.loadAd(adRequest);
		}
	}
}
