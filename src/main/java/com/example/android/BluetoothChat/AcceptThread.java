package com.example.android.BluetoothChat;

import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * This thread runs while listening for incoming connections. It behaves
 * like a server-side client. It runs until a connection is accepted
 * (or until cancelled).
 */
final class AcceptThread extends Thread {
	  
	final BluetoothChatService service;
    // The local server socket
    private final BluetoothServerSocket serverSocket;
	  
    public AcceptThread(BluetoothChatService service) {
    	
    	this.service = service;
    	
        BluetoothServerSocket tmp = null;
	      // Create a new listening server socket
	      try {
	          // "ABR1" is the service record name. If listening fails the error is only logged,
	          // and serverSocket is left null, so run() ends at once and cancel() has nothing to close.
	          tmp = service.adapter.listenUsingRfcommWithServiceRecord("ABR1", BluetoothChatService.uuid);
	        } catch (IOException e) {
	          Log.e("BluetoothChatService", "listen() failed", e);
	        }
	        serverSocket = tmp;
	      }

	      @Override
	      public final void run() {
	          Log.d("BluetoothChatService", "BEGIN mAcceptThread" + this);
	          setName("AcceptThread");
	          BluetoothSocket socket = null;

	          // Listen to the server socket if we're not connected (state 3)
	          while (serverSocket != null && service.state != 3) {
	            try {
	              // This is a blocking call and will only return on a
	              // successful connection or an exception
	              socket = serverSocket.accept();
	            } catch (IOException e) {
	              Log.e("BluetoothChatService", "accept() failed", e);
	              break;
	            }

	            // If a connection was accepted
	            if (socket != null) {
	              // Holding the service lock keeps the state from changing between reading it and
	              // acting on the new socket.
	              synchronized (service) {
	                switch (service.state) {
	                // In states 1 and 2 the socket is handed to the service. In states 0 and 3 it
	                // is closed below.
	                case 1:
	                case 2:
	                  // Situation normal. Start the connected thread.
	                    service.connected(socket, socket.getRemoteDevice());
	                    break;
	                case 0:
	                case 3:
	                  // Either not ready or already connected. Terminate new socket.
	                  try {
	                    socket.close();
	                  } catch (IOException e) {
	                    Log.e("BluetoothChatService", "Could not close unwanted socket", e);
	                  }
	                  break;
	                }
	              }
	            }
	          }
	          Log.i("BluetoothChatService", "END mAcceptThread");
	        }

	      /**
	       * Closing the server socket unblocks accept() in run() with an IOException, so the loop
	       * breaks and the thread ends.
	       */
	      public final void cancel() {
	        Log.d("BluetoothChatService", "cancel " + this);
	        try {
	          if (serverSocket != null) serverSocket.close();
	        } catch (IOException e) {
	          Log.e("BluetoothChatService", "close() of server failed", e);
	        }
	      }
	    }
