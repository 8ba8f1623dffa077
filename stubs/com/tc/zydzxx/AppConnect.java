/*
 * Stand-in for the ad / offer-wall / points SDK, which can't be had here. It shows no ads, its
 * offers wall is a toast, and it answers unpaid: the points it reports start at 0 and nothing
 * raises them.
 */
package com.tc.zydzxx;

import android.content.Context;
import android.widget.Toast;

public class AppConnect {
	private static AppConnect instance;
	private int points = 0;

	public static AppConnect getInstance(String appId, String pid, Context context) {
		return getInstance(context);
	}

	public static AppConnect getInstance(Context context) {
		if (instance == null) {
			instance = new AppConnect();
		}
		return instance;
	}

	public void initPopAd(Context context) {
	}

	public void showPopAd(Context context) {
	}

	public void showOffers(Context context) {
		Toast.makeText(context, "积分墙", Toast.LENGTH_SHORT).show();
	}

	public void getPoints(UpdatePointsNotifier notifier) {
		notifier.getUpdatePoints("积分", points);
	}
}
