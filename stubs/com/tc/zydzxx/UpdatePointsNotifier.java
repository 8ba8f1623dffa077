/*
 * Stand-in for the ad / offer-wall / points SDK's callback interface (see AppConnect).
 */
package com.tc.zydzxx;

public interface UpdatePointsNotifier {
	void getUpdatePoints(String currencyName, int points);

	void getUpdatePointsFailed(String error);
}
