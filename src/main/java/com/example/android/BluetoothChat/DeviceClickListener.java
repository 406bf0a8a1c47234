package com.example.android.BluetoothChat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

// The on-click listener for all devices in the ListViews
final class DeviceClickListener implements AdapterView.OnItemClickListener {
	  
	final DeviceListActivity activity;
	
	DeviceClickListener(DeviceListActivity activity){
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView av, View v, int position, long id) {
	    // Get the device MAC address, which is the last 17 chars in the View
	    String info = ((TextView) v).getText().toString();
	    // The none_paired and none_found entries hold no address, so a tap on them does nothing.
	    if (!info.contains("\n")) return;

	    // Cancel discovery because it's costly and we're about to connect
	    activity.bluetoothAdapter.cancelDiscovery();
	
	    // List entries are built as name + "\n" + address, and an address like "00:11:22:33:44:55"
	    // is 17 characters. The address must therefore stay last. Text shorter than 17 characters
	    // makes substring throw.
	    String address = info.substring(info.length() - 17);
	
	    // Create the result Intent and include the MAC address
	    Intent intent = new Intent();
	    intent.putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, address);
	
	    // Set result and finish this Activity
	    activity.setResult(Activity.RESULT_OK, intent);
	    // finish() delivers RESULT_OK and this intent to the activity that started this one.
	    activity.finish();
	   }
   }
