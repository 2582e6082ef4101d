/*
 * Static helpers that activities share for the options menu and the about dialog. The menu is
 * rebuilt on every prepare, and a plain Remove Ads item is added only while the saved purchase
 * flag is unset. Selecting that item checks ownership through the billing singleton and starts a
 * purchase if none is found. The about dialog shows the installed version name and rows that open
 * store listings.
 */
package com.melneren.WordSearch;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MenuHolder {
	private static final CharSequence REMOVE_ADS = "Remove Ads";
	// Inflate a new menu
	public static boolean onPrepareOptionsMenu(Menu menu, Activity activity) {
		// Clearing first stops repeated prepare calls from stacking duplicate items.
		menu.clear();
		activity.getMenuInflater().inflate(R.menu.tab_menu, menu);
		if (!WordUtils.loadAdRemovealPurchased(activity)) {
			// Added without an id, so a selection is recognised by its title rather than its item
			// id.
			menu.add(REMOVE_ADS);
		}
		return true;
	}

	// Process an action bar selection
	public static boolean onOptionsItemSelected(MenuItem item, Activity activity) {
		// The title comparison works because the item was created from this same constant. If the
		// purchase is already owned, control falls through to the id switch, which has no case for
		// this item.
		if (item.getTitle().equals(REMOVE_ADS)) {
			GooglePlayServicesBilling bm = GooglePlayServicesBilling.getInstance();
			
			if (!bm.isRemoveAdsPurchased(activity)) {
				bm.purchaseRemoveAds(activity);
				return true;
			}
			
		}
		
		switch (item.getItemId()) {

		case R.id.about:
			showAboutAlert(activity);
			break;
		}
		// Returns true for every item, so each selection is reported as handled.
		return true;
	}
	
	public static void showAboutAlert(Activity activity) {
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.about_dialog, (ViewGroup) activity.findViewById(
				R.id.layout_root));
		
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.AboutDialog));
		
		builder.setView(layout);
		
		try {
			// Only this lookup of the app's own package can throw NameNotFoundException. If it
			// does, none of the row listeners below are attached, but the dialog is still shown.
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			
			TextView tv = (TextView) layout.findViewById(R.id.text_about2);
			tv.setText("Version " + pInfo.versionName);
			
			LinearLayout clickToGraphing = (LinearLayout)layout.findViewById(R.id.clickto_graphing_calculator);
			clickToGraphing.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each row opens a store listing by sending ACTION_VIEW with a market URI.
					String linkString = "market://details?id=com.example";
					
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkString));
					activity.startActivity(intent);
				}
			});
			
			LinearLayout clickToMathGames = (LinearLayout)layout.findViewById(R.id.clickto_math_games);
			clickToMathGames.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String linkString = "market://details?id=com.example.MathGames";
					
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkString));
					activity.startActivity(intent);
				}
			});
								
			LinearLayout clickToMortgage = (LinearLayout)layout.findViewById(R.id.clickto_mortgage_calculator);
			clickToMortgage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String linkString = "market://details?id=com.example.MortgageCalculator";
					
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkString));
					activity.startActivity(intent);
				}
			});
			
			LinearLayout clickToChildrenGame = (LinearLayout)layout.findViewById(R.id.clickto_children_games);
			clickToChildrenGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String linkString = "market://details?id=com.example.ChildrenGames";
					
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					intent.setData(Uri.parse(linkString));
					activity.startActivity(intent);
				}
			});
		
		} catch (PackageManager.NameNotFoundException e) {

			e.printStackTrace();
		}
        
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle(R.string.aboutTitle);
		alertDialog.show();
	}
}
