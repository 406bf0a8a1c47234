/*
 * On a click, starts device discovery through DeviceListActivity.doDiscovery for the stored
 * activity, then hides the clicked view so it cannot be pressed again.
 */
package com.example.android.BluetoothChat;

import android.view.View;

// Starts device discovery and hides the clicked button
final class DiscoverButtonListener implements View.OnClickListener{
	
	final DeviceListActivity activity;
		
	DiscoverButtonListener(DeviceListActivity activity){
		this.activity = activity;
	}
		
		@Override
		public final void onClick(View v) {
	          DeviceListActivity.doDiscovery(activity);
	          v.setVisibility(View.GONE);
	 }
	}
