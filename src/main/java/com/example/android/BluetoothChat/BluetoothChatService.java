/*
 * Holds at most one connecting thread, one reading thread and one listener, and swaps them under
 * this object's lock so only the newest link survives. connect() and an accepted incoming link
 * both end in connected(), which closes every other thread before the reader starts. A failing
 * ConnectThread or ConnectedThread calls linkFailed(), which drops reports from threads no longer
 * held in the fields and otherwise goes back to listening through start(). The state field changes
 * only in setState(), and that method also reports it, so the handler sees each change in call
 * order.
 */
package com.example.android.BluetoothChat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.UUID;

/**
 * Keeps one serial (RFCOMM) link to the board: AcceptThread listens for incoming connections,
 * ConnectThread makes outgoing ones and ConnectedThread reads the open link. Every state change
 * goes to the handler as MESSAGE_STATE_CHANGE: 0 none, 1 listening, 2 connecting, 3 connected.
 */
public class BluetoothChatService {
    // Serial Port Profile, which the board's serial module offers
    static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    final BluetoothAdapter adapter;
    final Handler handler;
    /**
     * Guarded by this object's monitor: it is written only in setState and read in getState and
     * write, all under the lock.
     */
    int state;
    private AcceptThread acceptThread;
    /**
     * Package-visible so ConnectThread can compare itself with it and clear it under the service
     * lock before handing over its socket.
     */
    ConnectThread connectThread;
    ConnectedThread connectedThread;

    public BluetoothChatService(Handler handler) {
        adapter = BluetoothAdapter.getDefaultAdapter();
        state = 0;
        this.handler = handler;
    }

    /**
     * The new state travels as arg1, with -1 in arg2. Every caller holds the lock, so the messages
     * are queued in the same order as the state changes.
     */
    private synchronized void setState(int state) {
        Log.d("BluetoothChatService", "setState() " + this.state + " -> " + state);
        this.state = state;
        handler.obtainMessage(BluetoothChat.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /** Sends the handler a message that carries one string under the given key. */
    private void post(int what, String key, String value) {
        // Takes no lock itself; both callers here, connected and linkFailed, already hold it.
        Message msg = handler.obtainMessage(what);
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public synchronized int getState() {
        return state;
    }

    /**
     * Closing the socket is what stops the thread, since its blocked connect or read then throws.
     * The field is cleared so that the thread's later linkFailed report matches nothing and is
     * ignored.
     */
    private void cancelConnect() {
        if (connectThread != null) {connectThread.cancel(); connectThread = null;}
    }

    private void cancelConnected() {
        if (connectedThread != null) {connectedThread.cancel(); connectedThread = null;}
    }

    private void cancelAccept() {
        if (acceptThread != null) {acceptThread.cancel(); acceptThread = null;}
    }

    /**
     * Listens for incoming connections, dropping a pending connect and a running connection.
     */
    public synchronized void start() {
        cancelConnect();
        cancelConnected();
        // An existing listener is kept, so calling start() again after a failed link never runs a
        // second AcceptThread.
        if (acceptThread == null) {
            acceptThread = new AcceptThread(this);
            acceptThread.start();
        }
        setState(1);
    }

    /**
     * Connects to the device on RFCOMM channel 1 through BluetoothDevice's hidden
     * createRfcommSocket(int), which serial modules answer without a service lookup.
     */
    public synchronized void connect(BluetoothDevice device)
            throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        // The socket is made before anything is cancelled, so if the reflective call throws, the
        // current threads and state stay as they were and the exception reaches the caller.
        BluetoothSocket socket = (BluetoothSocket) device.getClass()
                .getMethod("createRfcommSocket", int.class).invoke(device, 1);
        cancelConnect();
        cancelConnected();
        connectThread = new ConnectThread(this, socket, device);
        connectThread.start();
        // The new thread cannot report a failure before this line, because linkFailed needs the
        // lock connect() still holds; state 2 therefore always comes before the return to 1.
        setState(2);
    }

    /**
     * Starts reading the open link. The device name goes to the handler before state 3, since the
     * handler appends it to the title then.
     */
    public synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelConnect();
        cancelConnected();
        // The listener is closed as well, so no further incoming link is taken until start() runs
        // again.
        cancelAccept();
        connectedThread = new ConnectedThread(this, socket);
        connectedThread.start();

        post(BluetoothChat.MESSAGE_DEVICE_NAME, BluetoothChat.DEVICE_NAME, device.getName());
        setState(3);
    }

    public synchronized void stop() {
        cancelConnect();
        cancelConnected();
        cancelAccept();
        setState(0);
    }

    /**
     * Writes to the connected board; does nothing unless connected.
     */
    public void write(byte[] out) {
        // Only the thread reference is read under the lock. The blocking stream write happens
        // outside it, so a slow write cannot hold up state changes or the reader's linkFailed.
        ConnectedThread thread;
        synchronized (this) {
            if (state != 3) return;
            thread = connectedThread;
        }
        thread.write(out);
    }

    /**
     * Called by a ConnectThread or ConnectedThread whose link failed: tells the user and listens
     * again, unless that thread has already been replaced or stopped.
     */
    synchronized void linkFailed(Thread thread, String toast) {
        // For example, after stop() has cleared both fields, the reader's failure on its closed
        // socket matches neither field, so there is no toast and no restart.
        if (thread != connectThread && thread != connectedThread) return;
        post(BluetoothChat.MESSAGE_TOAST, BluetoothChat.TOAST, toast);
        start();
    }
}
