package com.example.android.BluetoothChat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.honza.bluetooth.R;

/**
 * Handles discovery broadcasts. It fills newDevicesAdapter with found devices and restores the
 * title when discovery ends.
 */
final class DeviceDiscoveryReceiver extends BroadcastReceiver {
	
	final DeviceListActivity activity;
	
	DeviceDiscoveryReceiver(DeviceListActivity activity){
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	
	    // When discovery finds a device
	    if (BluetoothDevice.ACTION_FOUND.equals(action)) {
	        // Get the BluetoothDevice object from the Intent
	        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
	        // If it's already paired, skip it, because it's been listed already
	        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
	            // The address must stay at the end of the entry, because DeviceClickListener reads
	            // the last 17 characters as the address.
	            activity.newDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
	        }
	    // When discovery is finished, change the Activity title
	    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
	        activity.setProgressBarIndeterminateVisibility(false);
	        activity.setTitle(R.string.select_device);
	        // The placeholder is added only when nothing was found, so the list never stays empty
	        // after discovery.
	        if (activity.newDevicesAdapter.getCount() == 0) {
	            String noDevices = activity.getResources().getText(R.string.none_found).toString();
	            activity.newDevicesAdapter.add(noDevices);
	        }
	    }
	}
}
