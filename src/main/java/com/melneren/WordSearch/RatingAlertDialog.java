/*
 * A dialog asking the user to rate the app, with a Remove Ads button while no purchase is saved.
 * shouldShow counts launches in preferences and returns true on every tenth one. Answering Yes
 * saves a negative count, which shouldShow treats as switched off.
 */
package com.melneren.WordSearch;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public class RatingAlertDialog extends AlertDialog {
	
	public RatingAlertDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		
		init(context);
	}
	
	public RatingAlertDialog(Context context) {
		super(context);
	
		init(context);
	}
	
	public RatingAlertDialog(Context context, int theme) {
		super(context, theme);
		
		init(context);
	}
	
	private void init(Context context) {
		String appName = context.getResources().getString(R.string.app_name);
		String rateTitle = context.getResources().getString(R.string.rateTitle);
		setTitle(rateTitle + appName);
		
		setButton("YES", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Disable the dialog
				WordUtils.saveAppLaunchCount(getContext(), -1000);
				RatingAlertDialog.this.dismiss();
				
				// Go to the market
				final String myPackageName = context.getPackageName();
				final String linkString = "market://details?id=" + myPackageName;
				
				Intent goToMarket = new Intent(Intent.ACTION_VIEW, Uri.parse(linkString));
				goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(goToMarket);
			}
			
		});
		
		setButton2("NO", new OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				RatingAlertDialog.this.dismiss();
			}
			
		});
		
		if (!WordUtils.loadAdRemovealPurchased(context)) {
			setButton3("Remove Ads", new OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					GooglePlayServicesBilling bm = GooglePlayServicesBilling.getInstance();
					
					// The billing calls need an Activity, which is taken from the dialog's owner.
					if (!bm.isRemoveAdsPurchased(RatingAlertDialog.this.getOwnerActivity())) {
						bm.purchaseRemoveAds(RatingAlertDialog.this.getOwnerActivity());
					}
					
				}
				
			});
		}
	}
	
	/**
	 * Each call counts one launch, so call it once per launch. For example, a stored 9 becomes 10,
	 * is saved, and 10 % 10 == 0 returns true; a stored 10 becomes 11 and returns false.
	 */
	public boolean shouldShow() {
		int launchCount = WordUtils.loadAppLaunchCount(getContext());
		final int NUM_LAUNCHES_TO_SHOW_RATING = 10;
		boolean show = false;
		
		if (launchCount >= 0) {
			++launchCount;
			WordUtils.saveAppLaunchCount(getContext(), launchCount);
			if (launchCount % NUM_LAUNCHES_TO_SHOW_RATING == 0) {
				show = true;
			}
		}			
		
		return show;
	}
}
