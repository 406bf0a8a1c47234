/*
 * Lets the user pick a Bluetooth device for BluetoothChat. onCreate lists bonded devices at once,
 * and the scan button's DiscoverButtonListener can start a scan through doDiscovery.
 * DeviceDiscoveryReceiver is registered for found-device and discovery-finished broadcasts, and
 * one DeviceClickListener serves both lists. onDestroy cancels any running discovery and
 * unregisters the receiver.
 */
package com.example.android.BluetoothChat;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.honza.bluetooth.R;

import java.util.Set;

public class DeviceListActivity extends Activity {
    /**
     * Key under which BluetoothChat.onActivityResult reads the chosen address from the result
     * intent.
     */
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    BluetoothAdapter bluetoothAdapter;
    
    private ArrayAdapter pairedDevicesAdapter;
    ArrayAdapter newDevicesAdapter;

    /**
     * One instance handles clicks in both the paired and the newly found lists.
     */
    private AdapterView.OnItemClickListener deviceClickListener = new DeviceClickListener(this);

    // Show the scanning progress and restart device discovery
    static void doDiscovery(DeviceListActivity activity) {
        // Shows the spinner and the new-devices heading, then cancels any discovery already
        // running before starting a fresh one. Needs bluetoothAdapter, which onCreate sets.
        activity.setProgressBarIndeterminateVisibility(true);
        activity.setTitle(R.string.scanning);
        activity.findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
        if (activity.bluetoothAdapter.isDiscovering()) {
            activity.bluetoothAdapter.cancelDiscovery();
        }
        activity.bluetoothAdapter.startDiscovery();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be requested before setContentView; it is what lets doDiscovery show the progress
        // spinner in the title.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.device_list);

        // Leaving without a pick therefore returns RESULT_CANCELED, which BluetoothChat ignores.
        setResult(Activity.RESULT_CANCELED);

        Button scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(new DiscoverButtonListener(this));

        pairedDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);
        newDevicesAdapter = new ArrayAdapter(this, R.layout.device_name);

        ListView pairedListView = (ListView) findViewById(R.id.paired_devices);
        pairedListView.setAdapter(pairedDevicesAdapter);
        pairedListView.setOnItemClickListener(deviceClickListener);

        ListView newDevicesListView = (ListView) findViewById(R.id.new_devices);
        newDevicesListView.setAdapter(newDevicesAdapter);
        newDevicesListView.setOnItemClickListener(deviceClickListener);

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // discoveryReceiver is already set here, because field initializers run before onCreate
        // even though it is declared further down.
        this.registerReceiver(discoveryReceiver, filter);

        filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // The same receiver is registered a second time for the finished event; the single
        // unregisterReceiver in onDestroy removes both registrations.
        this.registerReceiver(discoveryReceiver, filter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();

        if (pairedDevices.size() > 0) {
            findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
            for (BluetoothDevice device : pairedDevices) {
                // Each entry holds the name, a newline, then the address, so the address is the
                // text after the last line break.
                pairedDevicesAdapter.add(device.getName() + "\n" + device.getAddress());
            }
        } else {
            // With no bonded devices, the list shows a single placeholder line instead of being
            // empty.
            String noDevices = getResources().getText(R.string.none_paired).toString();
            pairedDevicesAdapter.add(noDevices);
        }
    } // end devicelist OnCreate

    private final BroadcastReceiver discoveryReceiver = new DeviceDiscoveryReceiver(this);
    
    @Override
    protected void onDestroy() { super.onDestroy();
        // Stops any scan that is still running so discovery does not outlive the picker.
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        this.unregisterReceiver(discoveryReceiver);
    }

}
