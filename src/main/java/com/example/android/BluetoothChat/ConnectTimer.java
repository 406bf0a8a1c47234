/*
 * Every 20 seconds, while no link is up and a device address has been picked, asks BluetoothChat
 * to reconnect. onFinish restarts it, so it runs until onDestroy cancels it.
 */
package com.example.android.BluetoothChat;

import android.os.CountDownTimer;

public final class ConnectTimer extends CountDownTimer {
    
	final BluetoothChat chat;

	public ConnectTimer(BluetoothChat bluetoothChat) {
		// The interval equals the whole duration, so each cycle lasts 20 s.
		super(20000, 20000);
		chat = bluetoothChat;
	}

	@Override
    public final void onFinish() { 
        System.out.println("Timer2 Completed.");
        chat.timerText.setText("Timer2 Completed.");
        chat.connectTimer.start();
        
    }
    
    
    @Override
    public final void onTick(final long millisUntilFinished)    {
        chat.timerText.setText("" + millisUntilFinished / 1000 );
        System.out.println("Timer2  : " + millisUntilFinished / 1000);
        // do not re-connect if you are already connected!!!
        if (chat.connected == false && chat.deviceAddress.length() > 0){
        	chat.connectToDevice();
        }
    }
}
