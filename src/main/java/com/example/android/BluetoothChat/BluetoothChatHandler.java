package com.example.android.BluetoothChat;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.honza.bluetooth.R;

/**
 * Created as a field initializer of BluetoothChat, so it is bound to the main thread's Looper and
 * may touch views.
 */
final class BluetoothChatHandler extends Handler {
    
	final BluetoothChat chat;

	BluetoothChatHandler(BluetoothChat bluetoothChat) {
		chat = bluetoothChat;
	}

	@Override
	public final void handleMessage(Message msg) {
        switch (msg.what) {
        case BluetoothChat.MESSAGE_STATE_CHANGE:
            if(BluetoothChat.D) Log.i(BluetoothChat.TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
            switch (msg.arg1) {
            case 3: // connected
                chat.titleStatus.setText(R.string.title_connected_to);
                chat.titleStatus.append(chat.connectedDeviceName);
                chat.messageAdapter.clear();
                // ConnectTimer reads this flag to stop retrying while a link is up.
                chat.connected = true;
                break;
            case 2: // connecting
                chat.titleStatus.setText(R.string.title_connecting);
                break;
            case 1: // listening
            case 0: // none
                chat.titleStatus.setText(R.string.title_not_connected);
                chat.connected = false;
                break;
            }
            break;
            
        case BluetoothChat.MESSAGE_WRITE:
            // Sent data is not shown.
            break;
            
        case BluetoothChat.MESSAGE_READ:
            byte[] readBuf = (byte[]) msg.obj;
            // construct a string from the valid bytes in the buffer
            String readMessage = new String(readBuf, 0, msg.arg1);
            // One frame may arrive split across several reads, and one read may hold the end of
            // a frame and the start of the next, so chunks accumulate and each frame up to its '*'
            // is taken off in turn.
            chat.receivedData += readMessage;
            //Aggregate incoming data
            while (chat.receivedData.contains("*")){
            	int end = chat.receivedData.indexOf('*') + 1;
            	String command = chat.receivedData.substring(0, end);
            	// The frame is used up on its '*', also without #BTREAD#; what follows starts the next.
            	chat.receivedData = chat.receivedData.substring(end);
            	if (command.contains("#BTREAD#")){
        			int thisValue;
        	   	    	// Example: "#BTREAD#|1|0|1|0|0|0|0|0|1|128|064|#*" splits into 13 tokens.
        	   	    	// Index 0 is the header, 1..9 are the channels and 10..11 are the sliders.
        	   	    	// Fewer than 12 tokens drops the frame.
        	   	    	String[] tokens = command.split("\\|");
        	   	    	if (tokens.length < 12) {
        	   	    		continue;
        	   	    	}
    					// Only "1" checks a button; any other token unchecks it.
    					if (tokens[1].equals("1")) {
    						chat.toggleButton02.setChecked(true);
    					} else {
    						chat.toggleButton02.setChecked(false);
    					}
    					if (tokens[2].equals("1")) {
    						chat.toggleButton03.setChecked(true);
    					} else {
    						chat.toggleButton03.setChecked(false);
    					}
    					if (tokens[3].equals("1")) {
    						chat.toggleButton04.setChecked(true);
    					} else {
    						chat.toggleButton04.setChecked(false);
    					}
    					if (tokens[4].equals("1")) {
    						chat.toggleButton05.setChecked(true);
    					} else {
    						chat.toggleButton05.setChecked(false);
    					}
    					if (tokens[5].equals("1")) {
    						chat.toggleButton06.setChecked(true);
    					} else {
    						chat.toggleButton06.setChecked(false);
    					}
    					if (tokens[6].equals("1")) {
    						chat.toggleButton07.setChecked(true);
    					} else {
    						chat.toggleButton07.setChecked(false);
    					}
    					if (tokens[7].equals("1")) {
    						chat.toggleButton08.setChecked(true);
    					} else {
    						chat.toggleButton08.setChecked(false);
    					}
    					if (tokens[8].equals("1")) {
    						chat.toggleButton09.setChecked(true);
    					} else {
    						chat.toggleButton09.setChecked(false);
    					}
    					if (tokens[9].equals("1")) {
    						chat.toggleButton10.setChecked(true);
    					} else {
    						chat.toggleButton10.setChecked(false);
    					}
    					
    					// If tokens[10] fails to parse, neither slider changes. If only tokens[11]
    					// fails, sliderOne has already been updated.
    					try {
    						thisValue = Integer.parseInt(tokens[10].trim());
    						chat.sliderOne.setProgress(thisValue);
    						thisValue = Integer.parseInt(tokens[11].trim());
    						chat.sliderTwo.setProgress(thisValue);
    					} catch (NumberFormatException e) {
    						Log.w(BluetoothChat.TAG, "Invalid slider value in received data");
    					}

            	}
            }
            break;
            
        case BluetoothChat.MESSAGE_DEVICE_NAME:
            // save the connected device's name
            chat.connectedDeviceName = msg.getData().getString(BluetoothChat.DEVICE_NAME);
            Toast.makeText(chat.getApplicationContext(), "Connected to "
                           + chat.connectedDeviceName, Toast.LENGTH_SHORT).show();
            break;
            
        case BluetoothChat.MESSAGE_TOAST:
            Toast.makeText(chat.getApplicationContext(), msg.getData().getString(BluetoothChat.TOAST),
                           Toast.LENGTH_SHORT).show();
            break;
        }
    }


}
