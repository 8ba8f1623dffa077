/*
 * Stand-in for the push SDK, which can't be had here: it takes the calls and pushes nothing.
 */
package org.elderen.client;

import android.content.Context;

public class ServiceManager {
	public ServiceManager(Context context) {
	}

	public void setNotificationIcon(int iconId) {
	}

	public void startService() {
	}
}
