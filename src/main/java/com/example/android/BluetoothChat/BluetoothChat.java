/*
 * Drives nine on/off outputs and two sliders on a remote device over a Bluetooth serial link.
 * onCreate binds the views, wipes the stored preferences, applies labels and visibility, and
 * starts ConnectTimer. onStart either asks for Bluetooth to be enabled or calls setupChat, which
 * builds the BluetoothChatService around a BluetoothChatHandler. onResume starts that service and
 * CommandTimer, which streams status frames while the activity is in the foreground. Toggle clicks
 * send per-channel command strings, and BluetoothChatHandler writes received frames back into the
 * toggles, sliders and connection fields that the timers read.
 */
package com.example.android.BluetoothChat;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.honza.bluetooth.R;

import java.lang.reflect.InvocationTargetException;

/**
 * Listens to its own toggle buttons and sliders, so onClick and onProgressChanged receive every
 * view event.
 */
public class BluetoothChat extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
	/**
	 * Last progress of each slider, stored by onProgressChanged and zero-padded to three digits by
	 * CommandTimer in each status frame.
	 */
	public int sliderOneProgress;
	public int sliderTwoProgress;
	/**
	 * Scratch holder that CommandTimer overwrites twice per frame with the padded slider values.
	 */
	public String formattedValue;

	/**
	 * When this contains "#SET#", CommandTimer sends it instead of a status frame and then empties
	 * it. onCreate sets it to "" because CommandTimer calls contains on it each tick.
	 */
	public static String pendingCommand;
    // Debugging
    static final String TAG = "BluetoothChat";
    /**
     * Compile-time switch for the lifecycle and handler logging.
     */
    static final boolean D = true;

    // Message types sent from the BluetoothChatService Handler
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;

    // Key names received from the BluetoothChatService Handler
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    // Intent request codes
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    
    /**
     * Ends up as the right-hand title view; BluetoothChatHandler writes the connection state into
     * it.
     */
    TextView titleStatus;
    
    // Layout Views
    private ListView messageList;
    /**
     * Address picked in DeviceListActivity. ConnectTimer reconnects to it only while it is
     * non-empty and connected is false, and onStart resets it to "".
     */
    public String deviceAddress;

    // Name of the connected device
    String connectedDeviceName = null;
    // String buffer for outgoing messages
    private StringBuffer outBuffer;
    // Local Bluetooth adapter
    private BluetoothAdapter bluetoothAdapter = null;
    // Member object for the chat services
    private BluetoothChatService connectionService = null;
    /**
     * Incoming chunks are appended here. BluetoothChatHandler takes off each frame up to its '*'
     * and keeps what follows.
     */
    public String receivedData = "";
    /**
     * Rebuilt from scratch by CommandTimer on every status tick.
     */
    public String outgoingCommand = "";


    // Define several common commands
    private void sendToggleCommand(int command, int switchState) {
	    // Maps channel 1..9 and a state (1 means on, any other value means off) to the preference
	    // key CMDnON or CMDnOFF, falling back to the built-in frame. For example, command 3 with
	    // state 0 reads "CMD3OFF" and yields "#OFF3#" unless a value was saved after onCreate
	    // cleared the preferences.
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
    	// A command outside 1..9 matches no case, so this placeholder text is what gets sent.
    	String CMDstring = "nocmd error";

    	switch(command) {
    		case 1:
    			if(switchState == 1) {
    				CMDstring = prefs.getString("CMD1ON", "#ON1#");
    			} else {
    				CMDstring = prefs.getString("CMD1OFF", "#OFF1#");
    			}
    			break;
    		case 2:
    			if(switchState == 1) {
    				CMDstring = prefs.getString("CMD2ON", "#ON2#");
    			} else {
    				CMDstring = prefs.getString("CMD2OFF", "#OFF2#");
    			}
    			break;
    		case 3:
    			if(switchState == 1) {
    				CMDstring = prefs.getString("CMD3ON", "#ON3#");
    			} else {
    				CMDstring = prefs.getString("CMD3OFF", "#OFF3#");
    			}
    			break;
    		case 4:
    			if(switchState == 1) {
    				CMDstring = prefs.getString("CMD4ON", "#ON4#");
    			} else {
    				CMDstring = prefs.getString("CMD4OFF", "#OFF4#");
    			}
    			break;
    		case 5:
    			if(switchState == 1) {
    				CMDstring = prefs.getString("CMD5ON", "#ON5#");
    			} else {
    				CMDstring = prefs.getString("CMD5OFF", "#OFF5#");
    			}
    			break;
    		case 6:
    			if(switchState == 1) {
    				CMDstring = prefs.getString("CMD6ON", "#ON6#");
    			} else {
    				CMDstring = prefs.getString("CMD6OFF", "#OFF6#");
    			}
    			break;
    		case 7:
    			if(switchState == 1) {
    				CMDstring = prefs.getString("CMD7ON", "#ON7#");
    			} else {
    				CMDstring = prefs.getString("CMD7OFF", "#OFF7#");
    			}
    			break;
    		case 8:
    			if(switchState == 1) {
    				CMDstring = prefs.getString("CMD8ON", "#ON8#");
    			} else {
    				CMDstring = prefs.getString("CMD8OFF", "#OFF8#");
    			}
    			break;
    		case 9:
    			if(switchState == 1) {
    				CMDstring = prefs.getString("CMD9ON", "#ON9#");
    			} else {
    				CMDstring = prefs.getString("CMD9OFF", "#OFF9#");
    			}
    			break;
    	}
    	// Relies on setupChat having created connectionService and outBuffer.
    	sendMessage(CMDstring);
    }
    
    /**
     * Button number minus one is the channel: toggleButton02 is channel 1 and toggleButton10 is
     * channel 9, in onClick, the status frame and received frames.
     */
    ToggleButton toggleButton02, toggleButton03, toggleButton04, toggleButton05, toggleButton06, toggleButton07, toggleButton08, toggleButton09, toggleButton10;
    SeekBar sliderOne, sliderTwo;
    /**
     * Both timers write their remaining seconds here, so the shown value comes from whichever
     * ticked last.
     */
    TextView timerText;
    /**
     * Ten-second countdown ticking every 150 ms. onResume starts it only once the service exists,
     * and onPause, onStop and onDestroy cancel it.
     */
    final CommandTimer commandTimer = new CommandTimer(this);
    /**
     * Restarts itself in onFinish, so it keeps running from onCreate until onDestroy cancels it.
     */
    final ConnectTimer connectTimer = new ConnectTimer(this);
    /**
     * Set true by BluetoothChatHandler on state 3 and false on states 0 and 1; ConnectTimer skips
     * reconnecting while it is true.
     */
    public boolean connected;
    

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(D) Log.e(TAG, "+++ ON CREATE +++");

        // Set up the window layout
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The custom title feature must be requested before setContentView, or Android refuses it;
        // the custom title layout is then installed after the content.
        setContentView(R.layout.main);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_title);

        // Set up the custom title
		titleStatus = (TextView) findViewById(R.id.title_left_text);
        titleStatus.setText(R.string.app_name);
		// The field is reassigned to the right-hand title view, so the left one keeps the app name
		// and later status text goes to the right.
		titleStatus = (TextView) findViewById(R.id.title_right_text);

        // Get local Bluetooth adapter
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        

        
        // If the adapter is null, then Bluetooth is not supported
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "Bluetooth is not available", Toast.LENGTH_LONG).show();
            // Finishing and returning here skips all view setup, since there is no adapter to work
            // with.
            finish();
            return;
        } else { 
            // Must be a non-null string before CommandTimer's first tick.
            pendingCommand = "";
            
            // Initialize the buttons with a listeners for click events
                       
            // Assign Configuration buttons
            timerText = (TextView) findViewById(R.id.textView1);
            toggleButton02 = (ToggleButton) findViewById(R.id.ToggleButton02);   
            toggleButton03 = (ToggleButton) findViewById(R.id.ToggleButton03);
            toggleButton04 = (ToggleButton) findViewById(R.id.ToggleButton04); 
            toggleButton05 = (ToggleButton) findViewById(R.id.ToggleButton05);
            toggleButton06 = (ToggleButton) findViewById(R.id.ToggleButton06);
            toggleButton07 = (ToggleButton) findViewById(R.id.ToggleButton07);
            toggleButton08 = (ToggleButton) findViewById(R.id.ToggleButton08);
            toggleButton09 = (ToggleButton) findViewById(R.id.ToggleButton09);
            toggleButton10 = (ToggleButton) findViewById(R.id.ToggleButton10);

            toggleButton02.setOnClickListener(this);
            toggleButton03.setOnClickListener(this);
            toggleButton04.setOnClickListener(this);
            toggleButton05.setOnClickListener(this);
            toggleButton06.setOnClickListener(this);
            toggleButton07.setOnClickListener(this);
            toggleButton08.setOnClickListener(this);
            toggleButton09.setOnClickListener(this);
            toggleButton10.setOnClickListener(this);

            sliderOne = (SeekBar) findViewById(R.id.seekBar1);
            sliderTwo = (SeekBar) findViewById(R.id.seekBar2);
            sliderOne.setOnSeekBarChangeListener(this);
            sliderTwo.setOnSeekBarChangeListener(this);
            
                        
            // Every stored preference is erased on each creation, so labels, visibilities and
            // command strings fall back to the defaults in code: all nine buttons visible and
            // labelled OUT1..OUT9.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.clear();
            editor.commit();

    	    applyButtonPreferences();
    	    // Started before any device is chosen; its ticks do nothing until onActivityResult
    	    // stores an address.
    	    connectTimer.start();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.option_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Scan opens the device picker for a result, and the other two items start activities by
        // action string. Any other item returns false so the framework can still handle it.
        Intent serverIntent = null;
        switch (item.getItemId()) {
        case R.id.scan:
            // Launch the DeviceListActivity to see devices and do scan
            serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
            return true;
        case R.id.prefs:
			startActivity(new Intent("my.app.ITEM3"));
            return true;
        case R.id.dispset:
			startActivity(new Intent("my.app.ITEMONE"));
            return true;
      }
         return false;
    }
    
    /**
     * Reapplies the settings: CHn (default true) shows or hides button n+1, and INVISIBLE keeps
     * its layout space. BTTn becomes both the on and the off label, so the state is shown only by
     * the checked indicator. Runs in onCreate and on every onResume, so changes made in the
     * settings screens appear on return.
     */
    private void applyButtonPreferences() { 
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        
        if (prefs.getBoolean("CH1", true)) {
        	toggleButton02.setVisibility(View.VISIBLE);
        } else {
        	toggleButton02.setVisibility(View.INVISIBLE);
        }

        if (prefs.getBoolean("CH2", true)) {
        	toggleButton03.setVisibility(View.VISIBLE);
        } else {
        	toggleButton03.setVisibility(View.INVISIBLE);
        }
        
        if (prefs.getBoolean("CH3", true)) {
        	toggleButton04.setVisibility(View.VISIBLE);
        } else {
        	toggleButton04.setVisibility(View.INVISIBLE);
        }
        
        if (prefs.getBoolean("CH4", true)) {
        	toggleButton05.setVisibility(View.VISIBLE);
        } else {
        	toggleButton05.setVisibility(View.INVISIBLE);
        }
        
        if (prefs.getBoolean("CH5", true)) {
        	toggleButton06.setVisibility(View.VISIBLE);
        } else {
        	toggleButton06.setVisibility(View.INVISIBLE);
        }
        
        if (prefs.getBoolean("CH6", true)) {
        	toggleButton07.setVisibility(View.VISIBLE);
        } else {
        	toggleButton07.setVisibility(View.INVISIBLE);
        }
        
        if (prefs.getBoolean("CH7", true)) {
        	toggleButton08.setVisibility(View.VISIBLE);
        } else {
        	toggleButton08.setVisibility(View.INVISIBLE);
        }
        
        if (prefs.getBoolean("CH8", true)) {
        	toggleButton09.setVisibility(View.VISIBLE);
        } else {
        	toggleButton09.setVisibility(View.INVISIBLE);
        }
        
        if (prefs.getBoolean("CH9", true)) {
        	toggleButton10.setVisibility(View.VISIBLE);
        } else {
        	toggleButton10.setVisibility(View.INVISIBLE);
        }

		String buttontextOn = prefs.getString("BTT1", "OUT1");
		String buttontextOff = buttontextOn;
		toggleButton02.setTextOn(buttontextOn);
		toggleButton02.setTextOff(buttontextOff);
		// Shows the new label immediately, whatever the current checked state is.
		toggleButton02.setText(buttontextOn);
		
		buttontextOn = prefs.getString("BTT2", "OUT2");
		buttontextOff = buttontextOn;
		toggleButton03.setTextOn(buttontextOn);
		toggleButton03.setTextOff(buttontextOff);
		toggleButton03.setText(buttontextOn);

		buttontextOn = prefs.getString("BTT3", "OUT3");
		buttontextOff = buttontextOn;
		toggleButton04.setTextOn(buttontextOn);
		toggleButton04.setTextOff(buttontextOff);
		toggleButton04.setText(buttontextOn);

		buttontextOn = prefs.getString("BTT4", "OUT4");
		buttontextOff = buttontextOn;
		toggleButton05.setTextOn(buttontextOn);
		toggleButton05.setTextOff(buttontextOff);
		toggleButton05.setText(buttontextOn);

		buttontextOn = prefs.getString("BTT5", "OUT5");
		buttontextOff = buttontextOn;
		toggleButton06.setTextOn(buttontextOn);
		toggleButton06.setTextOff(buttontextOff);
		toggleButton06.setText(buttontextOn);

		buttontextOn = prefs.getString("BTT6", "OUT6");
		buttontextOff = buttontextOn;
		toggleButton07.setTextOn(buttontextOn);
		toggleButton07.setTextOff(buttontextOff);
		toggleButton07.setText(buttontextOn);

		buttontextOn = prefs.getString("BTT7", "OUT7");
		buttontextOff = buttontextOn;
		toggleButton08.setTextOn(buttontextOn);
		toggleButton08.setTextOff(buttontextOff);
		toggleButton08.setText(buttontextOn);

		buttontextOn = prefs.getString("BTT8", "OUT8");
		buttontextOff = buttontextOn;
		toggleButton09.setTextOn(buttontextOn);
		toggleButton09.setTextOff(buttontextOff);
		toggleButton09.setText(buttontextOn);

		buttontextOn = prefs.getString("BTT9", "OUT9");
		buttontextOff = buttontextOn;
		toggleButton10.setTextOn(buttontextOn);
		toggleButton10.setTextOff(buttontextOff);
		toggleButton10.setText(buttontextOn);
    }
    
    
    @Override
    public void onStart() {
        super.onStart();
        if(D) Log.e(TAG, "++ ON START ++");

        // If BT is not on, request that it be enabled.
        // setupChat() will then be called during onActivityResult
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
        // Otherwise, setup the session
        } else {
            // The null check stops a restart from replacing a live service.
            if (connectionService == null) setupChat();
        }
        // Cleared on every start, so ConnectTimer has nothing to reconnect to until a device is
        // picked again.
        deviceAddress = "";
    }



     @Override
     public synchronized void onResume() {
        super.onResume();
        if(D) Log.e(TAG, "+ ON RESUME +");

        // Performing this check in onResume() covers the case in which BT was
        // not enabled during onStart(), so we were paused to enable it...
        // onResume() will be called when ACTION_REQUEST_ENABLE activity returns.
        if (connectionService != null) {
            // Only if the state is 0 (none), do we know that we haven't started already
            if (connectionService.getState() == 0) {
              // Start the Bluetooth chat services
              connectionService.start();
            }
            // Only ever started here, and it does not restart itself when it finishes, so status
            // frames run for ten seconds after each resume.
            commandTimer.start();
        }
        // Picks up label and visibility changes made while another screen was in front.
        applyButtonPreferences();
    }

    
    /**
     * Builds the three objects that later calls depend on: the handler gets the message adapter,
     * sendMessage gets the service and outBuffer, and onResume, onActivityResult and
     * connectToDevice use the service. mHandler already exists because field initializers run
     * before onCreate.
     */
    private void setupChat() {
        Log.d(TAG, "setupChat()");

        // Initialize the array adapter for the conversation thread
        messageAdapter = new ArrayAdapter<String>(this, R.layout.message);
        messageList = (ListView) findViewById(R.id.in);
        messageList.setAdapter(messageAdapter);

        // Initialize the BluetoothChatService to perform bluetooth connections
        connectionService = new BluetoothChatService(mHandler);

        // Initialize the buffer for outgoing messages
        outBuffer = new StringBuffer("");
    }

    /**
     * Empty strings are skipped. Otherwise the text is encoded with the platform default charset
     * and written, and outBuffer is emptied after each write. Callers are sendToggleCommand and
     * both branches of CommandTimer.onTick.
     */
    final void sendMessage(String message) {
    	byte[] send;
        // Check that there's actually something to send
        if (message.length() > 0) {
            // Get the message bytes and tell the BluetoothChatService to write
            send = message.getBytes();
            connectionService.write(send);

            // Reset out string buffer to zero
            outBuffer.setLength(0);
           
        }
    }

	/**
	 * No messages are ever added here; BluetoothChatHandler only clears it on connect.
	 */
	ArrayAdapter messageAdapter;

    // The Handler that gets information back from the BluetoothChatService
    private final Handler mHandler = new BluetoothChatHandler(this);

    /**
     * A ToggleButton flips its checked state before notifying the listener, so isChecked already
     * gives the new state that is sent.
     */
    @Override
    public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.ToggleButton02:
				if(toggleButton02.isChecked()) {
					sendToggleCommand(1, 1);
				} else {
					sendToggleCommand(1, 0);
				}
				break;
				
			case R.id.ToggleButton03:
				if(toggleButton03.isChecked()) {
					sendToggleCommand(2, 1);
				} else {
					sendToggleCommand(2, 0);
				}
				break;
	
			case R.id.ToggleButton04:
				if(toggleButton04.isChecked()) {
					sendToggleCommand(3, 1);
				} else {
					sendToggleCommand(3, 0);
				}
				break;
			case R.id.ToggleButton05:
				if(toggleButton05.isChecked()) {
					sendToggleCommand(4, 1);
				} else {
					sendToggleCommand(4, 0);
				}
				break;
			case R.id.ToggleButton06:
				if(toggleButton06.isChecked()) {
					sendToggleCommand(5, 1);
				} else {
					sendToggleCommand(5, 0);
				}
				break;
			case R.id.ToggleButton07:
				if(toggleButton07.isChecked()) {
					sendToggleCommand(6, 1);
				} else {
					sendToggleCommand(6, 0);
				}
				break;
			case R.id.ToggleButton08:
				if(toggleButton08.isChecked()) {
					sendToggleCommand(7, 1);
				} else {
					sendToggleCommand(7, 0);
				}
				break;
			case R.id.ToggleButton09:
				if(toggleButton09.isChecked()) {
					sendToggleCommand(8, 1);
				} else {
					sendToggleCommand(8, 0);
				}
				break;
			case R.id.ToggleButton10:
				if(toggleButton10.isChecked()) {
					sendToggleCommand(9, 1);
				} else {
					sendToggleCommand(9, 0);
				}
				break;
		}
	}

	/**
	 * Keeps each slider's progress, which CommandTimer sends in the status frame.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// fromUser is not checked, so progress set by BluetoothChatHandler from a received frame
		// is stored and echoed back in the next status frame too. Any bar other than sliderOne
		// counts as sliderTwo.
		if (seekBar == sliderOne) {
			sliderOneProgress = progress;
		} else {
			sliderTwoProgress = progress;
		}
	}

	/**
	 * Required by the listener interface; only progress changes matter.
	 */
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(D) Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
        case REQUEST_CONNECT_DEVICE:
            // When DeviceListActivity returns with a device to connect
            if (resultCode == Activity.RESULT_OK) {
                // Get the device MAC address
                String address = data.getExtras()
                                     .getString(DeviceListActivity.EXTRA_DEVICE_ADDRESS);
                // Kept so ConnectTimer can retry this device after the link drops.
                deviceAddress = address;
                // Get the BLuetoothDevice object
                BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
                // Attempt to connect to the device
                try {
					// connect declares reflection exceptions. Each one is only printed, so a
					// failed attempt shows nothing in the UI beyond the state messages the service
					// sends.
					connectionService.connect(device);
				} catch (SecurityException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (NoSuchMethodException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
            }
            break;
        case REQUEST_ENABLE_BT:
            // When the request to enable Bluetooth returns
            if (resultCode == Activity.RESULT_OK) {
                // Bluetooth is now enabled, so set up a chat session
                setupChat();
            } else {
                // User did not enable Bluetooth or an error occured
                Log.d(TAG, "BT not enabled");
                Toast.makeText(this, R.string.bt_not_enabled_leaving, Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

	/**
	 * Called by ConnectTimer only when deviceAddress is non-empty and no link is up; it repeats
	 * the connect step of onActivityResult.
	 */
	public void connectToDevice() {
        // Get the BLuetoothDevice object
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(deviceAddress);
        // Attempt to connect to the device
        try {
			connectionService.connect(device);
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
    }
    
    @Override
    public synchronized void onPause() { super.onPause();
        if(D) Log.e(TAG, "- ON PAUSE -");
        // Stops frame sending while the activity is not in the foreground; onResume starts it
        // again.
        commandTimer.cancel();
    }
    @Override
    public void onStop() { super.onStop();
        if(D) Log.e(TAG, "-- ON STOP --");
        // Cancelling a timer that is not running has no effect, so the repeat after onPause is
        // harmless.
        commandTimer.cancel();
    }

    @Override
    public void onDestroy() { super.onDestroy();
        // Stop the Bluetooth chat services
        if (connectionService != null) connectionService.stop();
        if(D) Log.e(TAG, "--- ON DESTROY ---");
        commandTimer.cancel();
        // Without this cancel, ConnectTimer would keep restarting itself after the activity is
        // gone.
        connectTimer.cancel();
    }
}
