/*
 * Sends either a pending "#SET#" command or a full status frame to the remote device about every
 * 150 ms for ten seconds, and shows the seconds left in BluetoothChat's timerText.
 * BluetoothChat.onResume starts it, and onPause, onStop and onDestroy cancel it. onFinish does not
 * restart it, so sending stops after ten seconds until the next resume. The frame uses the same
 * "|"-separated layout and '*' terminator that BluetoothChatHandler parses.
 */
package com.example.android.BluetoothChat;

import android.os.CountDownTimer;

public final class CommandTimer extends CountDownTimer {
    
		final BluetoothChat chat;
		
		public CommandTimer(BluetoothChat bluetoothChat) {
			// Ten seconds in total, with one tick every 150 ms.
			super(10000, 150);
			chat = bluetoothChat;
		}
		
		@Override
        public final void onFinish() { 
            System.out.println("Timer Completed.");
            chat.timerText.setText("Timer Completed.");
        }

        @Override
        public final void onTick(final long millisUntilFinished)    {
            chat.timerText.setText("" + millisUntilFinished / 1000 );
            System.out.println("Timer  : " + millisUntilFinished / 1000);
            

            // A pending "#SET#" command takes priority; it is sent once and cleared, and that tick
            // sends no status frame.
            if (chat.pendingCommand.contains("#SET#")){
            	chat.sendMessage(chat.pendingCommand);
            	chat.pendingCommand="";
            }
            else{
	    		// The header goes out as its own write. On the serial stream it joins the body
	    		// into one frame, for example "#BTWRITE#|" then "1|0|0|0|0|0|0|0|1|128|064|#*"
	    		// when only buttons 02 and 10 are checked and the sliders read 128 and 64.
	    		chat.sendMessage("#BTWRITE#|");
	    		if(chat.toggleButton02.isChecked()){
	    			// Plain assignment for the first channel discards the previous tick's frame.
	    			chat.outgoingCommand = "1|";
		    	} else { 
		    		chat.outgoingCommand = "0|";
		    	}
	    		if(chat.toggleButton03.isChecked()){
	    			chat.outgoingCommand = chat.outgoingCommand + "1|";
		    	} else { 
		    		chat.outgoingCommand = chat.outgoingCommand + "0|";
		    	}
	    		if(chat.toggleButton04.isChecked()){
	    			chat.outgoingCommand = chat.outgoingCommand + "1|";
		    	} else { 
		    		chat.outgoingCommand = chat.outgoingCommand + "0|";
		    	}
	    		if(chat.toggleButton05.isChecked()){
	    			chat.outgoingCommand = chat.outgoingCommand + "1|";
		    	} else { 
		    		chat.outgoingCommand = chat.outgoingCommand + "0|";
		    	}
	    		if(chat.toggleButton06.isChecked()){
	    			chat.outgoingCommand = chat.outgoingCommand + "1|";
		    	} else { 
		    		chat.outgoingCommand = chat.outgoingCommand + "0|";
		    	}
	    		if(chat.toggleButton07.isChecked()){
	    			chat.outgoingCommand = chat.outgoingCommand + "1|";
		    	} else { 
		    		chat.outgoingCommand = chat.outgoingCommand + "0|";
		    	}
	    		if(chat.toggleButton08.isChecked()){
	    			chat.outgoingCommand = chat.outgoingCommand + "1|";
		    	} else { 
		    		chat.outgoingCommand = chat.outgoingCommand + "0|";
		    	}
	    		if(chat.toggleButton09.isChecked()){
	    			chat.outgoingCommand = chat.outgoingCommand + "1|";
		    	} else { 
		    		chat.outgoingCommand = chat.outgoingCommand + "0|";
		    	}
	    		if(chat.toggleButton10.isChecked()){
	    			chat.outgoingCommand = chat.outgoingCommand + "1|";
		    	} else { 
		    		chat.outgoingCommand = chat.outgoingCommand + "0|";
		    	}
	    		
	    		
	    		// Pads to three digits, so progress 5 becomes "005" and 64 becomes "064".
	    		chat.formattedValue = String.format("%03d", chat.sliderOneProgress);
	    		chat.outgoingCommand = chat.outgoingCommand + chat.formattedValue;
	    		chat.outgoingCommand = chat.outgoingCommand + "|";
	    		chat.formattedValue = String.format("%03d", chat.sliderTwoProgress);
	    		chat.outgoingCommand = chat.outgoingCommand + chat.formattedValue;
	    		
	    		
	    		chat.outgoingCommand = chat.outgoingCommand + "|";
	    		// '*' ends the frame, the same terminator the receiving side splits on.
	    		chat.outgoingCommand = chat.outgoingCommand + "#*";
	    		//send the actual string
	    		chat.sendMessage(chat.outgoingCommand);
            }

        } // end tick
}
