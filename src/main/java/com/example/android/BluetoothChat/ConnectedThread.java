/*
 * Owns the streams of one open socket. run() reads on this thread until the stream fails or ends
 * and passes each chunk to the handler, while write() runs on whatever thread calls the service.
 * Closing the socket through cancel() ends the blocked read, and linkFailed() then decides whether
 * the loss is still news.
 */
package com.example.android.BluetoothChat;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * This thread runs during a connection with the board. It hands every
 * chunk it reads to the handler and writes what the service sends.
 */
final class ConnectedThread extends Thread {

	final BluetoothChatService service;
	private final BluetoothSocket socket;
	private InputStream inStream;
	private OutputStream outStream;

	ConnectedThread(BluetoothChatService service, BluetoothSocket socket) {
		this.service = service;
		this.socket = socket;
		try {
			inStream = socket.getInputStream();
			outStream = socket.getOutputStream();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "temp sockets not created", e);
		}
	}

	@Override
	public final void run() {
		Log.i("BluetoothChatService", "BEGIN mConnectedThread");
		setName("ConnectedThread");
		byte[] buffer = new byte[1024];
		try {
			while (true) {
				int bytes = inStream.read(buffer);
				// A count of -1 means end of stream. Turning it into an exception sends it down
				// the same lost-link path as a read error, instead of looping on empty reads.
				if (bytes < 0) throw new IOException("stream closed");
				// A copy, since the next read reuses the buffer before the handler runs.
				service.handler.obtainMessage(BluetoothChat.MESSAGE_READ, bytes, -1,
						Arrays.copyOf(buffer, bytes)).sendToTarget();
			}
		} catch (IOException e) {
			Log.e("BluetoothChatService", "disconnected", e);
			service.linkFailed(this, "Device connection was lost");
		}
	}

	public final void write(byte[] buffer) {
		try {
			outStream.write(buffer);
			// The echo reaches the handler only if the write did not throw; a failed write is just
			// logged and does not end the link.
			service.handler.obtainMessage(BluetoothChat.MESSAGE_WRITE, -1, -1, buffer).sendToTarget();
		} catch (IOException e) {
			Log.e("BluetoothChatService", "Exception during write", e);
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
