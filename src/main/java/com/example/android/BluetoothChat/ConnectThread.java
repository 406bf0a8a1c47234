/*
 * Runs one blocking RFCOMM connect on its own thread. On success it hands the open socket to the
 * service's connected(); on failure it closes the socket and reports through linkFailed(). The
 * hand-over runs under the service lock, so the check that this thread is still current and the
 * switch to the connected state cannot interleave with stop() or a newer connect().
 */
package com.example.android.BluetoothChat;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;

/**
 * This thread runs while attempting an outgoing connection, since
 * connect() blocks until it succeeds or fails.
 */
final class ConnectThread extends Thread {

	final BluetoothChatService service;
	private final BluetoothSocket socket;
	private final BluetoothDevice device;

	ConnectThread(BluetoothChatService service, BluetoothSocket socket, BluetoothDevice device) {
		this.service = service;
		this.socket = socket;
		this.device = device;
	}

	@Override
	public final void run() {
		Log.i("BluetoothChatService", "BEGIN mConnectThread");
		setName("ConnectThread");
		try {
			// A cancel() from another thread closes this socket, which makes this call throw and
			// ends the thread through the failure branch.
			socket.connect();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "connect() failed", e);
			try {
				socket.close();
			} catch (IOException e2) {
				Log.e("BluetoothChatService", "unable to close() socket during connection failure", e2);
			}
			service.linkFailed(this, "Unable to connect device");
			return;
		}
		synchronized (service) {
			// Replaced or stopped while connecting: this socket is no longer wanted.
			if (service.connectThread != this) return;
			// Done, so connected() does not close this socket with the thread.
			service.connectThread = null;
			service.connected(socket, device);
		}
	}

	public final void cancel() {
		try {
			socket.close();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "close() of connect socket failed", e);
		}
	}
}
