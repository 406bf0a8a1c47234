/*
 * Drives the whole app through Robolectric. Each test launches BluetoothChat on a shadow adapter,
 * reaches its service by reflection, and plays the board by feeding the shadow socket's input and
 * reading what the app wrote from its output sink. The service's threads are real, so await()
 * idles the main looper repeatedly until a condition holds, and timed behaviour is checked by
 * advancing the looper clock. Two custom shadows, a board that never answers and a radio that
 * cannot listen, are switched in per test for the failure paths.
 */
package com.example.android.BluetoothChat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.honza.bluetooth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

/**
 * What the control screen does, run from BluetoothChat's launch. Robolectric's Bluetooth
 * shadows play the phone's radio and the board.
 */
@RunWith(RobolectricTestRunner.class)
public class BluetoothChatTest {
    /**
     * The board's address. pickBoard returns it as the device list's result, and it resolves to
     * the device that radio() names.
     */
    static final String ADDRESS = "00:11:22:33:44:55";

    BluetoothAdapter adapter;
    BluetoothDevice board;

    /** A board that does not answer: every connect to it fails. */
    @Implements(BluetoothSocket.class)
    public static class UnreachableBoard extends ShadowBluetoothSocket {
        @Implementation
        @Override
        protected void connect() throws IOException {
            // Throwing here sends ConnectThread straight into its failure branch on every attempt.
            throw new IOException("no answer");
        }
    }

    /** A radio that cannot listen: opening the server socket fails. */
    @Implements(BluetoothAdapter.class)
    public static class NoListening extends ShadowBluetoothAdapter {
        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid)
                throws IOException {
            // The test using this shadow waits for the listener's end log, so the listener has to
            // end on this exception.
            throw new IOException("listen failed");
        }
    }

    @Before
    public void radio() {
        // A fresh adapter and device are set up before every test. The name matters, because the
        // title and toast checks expect "Board".
        adapter = BluetoothAdapter.getDefaultAdapter();
        board = adapter.getRemoteDevice(ADDRESS);
        shadowOf(board).setName("Board");
    }

    ActivityController<BluetoothChat> launch() {
        // Bluetooth is switched on first; otherwise the activity asks for it instead of starting
        // the service, as startWithBluetoothOffAsksToSwitchItOn shows.
        shadowOf(adapter).setEnabled(true);
        return Robolectric.buildActivity(BluetoothChat.class).setup();
    }

    static BluetoothChatService service(BluetoothChat chat) {
        // Read by field name, so renaming connectionService in BluetoothChat breaks every test
        // that uses this.
        return ReflectionHelpers.getField(chat, "connectionService");
    }

    static String title(Activity chat) {
        return ((TextView) chat.findViewById(R.id.title_right_text)).getText().toString();
    }

    /** Runs the main looper until the condition holds, while the service's threads work. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds, before failing. The idle comes first,
        // so messages the threads have already posted are handled before each check.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(10);
        }
        fail("condition not reached");
    }

    /** Opens the activity's own options menu and selects an item of it. */
    static void selectMenu(Activity activity, int id) {
        // The activity's own onCreateOptionsMenu fills a fresh RoboMenu, so the ids must exist in
        // that menu. assertTrue checks that the activity handled the selection.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
    }

    /** Selects a settings item of the menu; its intent must resolve to that screen, which opens. */
    static <T extends Activity> T openScreen(BluetoothChat chat, int item, Class<T> screen) {
        // With activity checking on, starting an undeclared activity fails, so the manifest entry
        // is checked along with the intent's target.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        selectMenu(chat, item);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        assertEquals(screen.getName(), chat.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static void tap(ListView list, int position) {
        // performItemClick needs a row view, which is built from the adapter for that position;
        // the position also serves as the row id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** What the app has sent to the board since the last call. */
    static String drain(BluetoothSocket socket) throws IOException {
        // The sink collects every byte written since it was last read. Reading all available bytes
        // empties it, so each call sees only new output.
        InputStream sink = shadowOf(socket).getOutputStreamSink();
        byte[] bytes = new byte[sink.available()];
        sink.read(bytes);
        return new String(bytes);
    }

    /** The board sends these bytes. */
    static void send(BluetoothSocket socket, String data) throws IOException {
        // Bytes written here become what ConnectedThread's next read returns.
        OutputStream feeder = shadowOf(socket).getInputStreamFeeder();
        feeder.write(data.getBytes());
        feeder.flush();
    }

    /** Advances the clock a second at a time, emptying the link's 1 KiB pipe as it fills. */
    static void advance(BluetoothSocket socket, int seconds) throws IOException {
        for (int i = 0; i < seconds; i++) {
            // Status frames are written on a short timer while connected. Draining after each
            // second keeps them from filling the pipe and blocking the writer, which one long
            // idleFor would not prevent.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            drain(socket);
        }
    }

    /** Picks the board through the menu, answering in the device list's place. */
    static void pickBoard(BluetoothChat chat) {
        // The device list never runs; its result is delivered directly with the board's address,
        // as a tap on the board's row would return it.
        selectMenu(chat, R.id.scan);
        Intent pick = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS, ADDRESS));
    }

    /** Picks the board and waits for the link; returns its socket. */
    BluetoothSocket connectBoard(BluetoothChat chat) throws Exception {
        pickBoard(chat);
        // Waiting on the service state and on the activity's connected flag together ensures the
        // main thread has handled the link too, not just the service thread.
        await(() -> service(chat).getState() == 3 && chat.connected);
        // The socket is taken from the reader thread, so the test talks to the very socket the app
        // uses.
        return ReflectionHelpers.getField(service(chat).connectedThread, "socket");
    }

    @Test
    public void startShowsControlScreenAndListens() {
        BluetoothChat chat = launch().get();
        assertEquals("Bluetooth Remote",
                ((TextView) chat.findViewById(R.id.title_left_text)).getText().toString());
        assertEquals("not connected", title(chat));
        // Default labels: the nine channel buttons run from toggleButton02, labelled OUT1, to
        // toggleButton10, labelled OUT9.
        assertEquals("OUT1", chat.toggleButton02.getText().toString());
        assertEquals("OUT9", chat.toggleButton10.getText().toString());
        assertEquals(View.VISIBLE, chat.toggleButton10.getVisibility());
        // State 1: the service is already listening right after launch.
        assertEquals(1, service(chat).getState());
    }

    @Test
    @Config(shadows = NoListening.class)
    public void failedListeningEndsTheListenerAndStillStops() throws Exception {
        BluetoothChat chat = launch().get();
        await(() -> ShadowLog.getLogsForTag("BluetoothChatService").stream().anyMatch(
                l -> l.msg.equals("END mAcceptThread")));
        // stop() must still reach state 0 after the listener has ended on its own.
        service(chat).stop();
        assertEquals(0, service(chat).getState());
    }

    @Test
    public void startWithoutAdapterCloses() {
        // Marks Bluetooth as unsupported for this test, so the activity finds no adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // Android runs nothing after onCreate once it has called finish().
        BluetoothChat chat = Robolectric.buildActivity(BluetoothChat.class).create().get();
        assertEquals("Bluetooth is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(chat.isFinishing());
    }

    @Test
    public void startWithBluetoothOffAsksToSwitchItOn() {
        // Bluetooth is still off here, so setup() ends with a request to enable it.
        ActivityController<BluetoothChat> refused = Robolectric.buildActivity(BluetoothChat.class).setup();
        Intent ask = shadowOf(refused.get()).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
        // Refusing the request makes the activity show a toast and finish.
        shadowOf(refused.get()).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(refused.get().getString(R.string.bt_not_enabled_leaving), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.get().isFinishing());

        ActivityController<BluetoothChat> accepted = Robolectric.buildActivity(BluetoothChat.class).setup();
        ask = shadowOf(accepted.get()).getNextStartedActivityForResult().intent;
        // The radio is on before the OK result arrives, and after the pause and resume the service
        // is listening.
        shadowOf(adapter).setEnabled(true);
        shadowOf(accepted.get()).receiveResult(ask, Activity.RESULT_OK, null);
        accepted.pause().resume();
        assertFalse(accepted.get().isFinishing());
        assertEquals(1, service(accepted.get()).getState());
    }

    @Test
    public void deviceListPicksPairedOrFoundDevice() {
        BluetoothDevice other = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(other).setName("Other");
        // The board is paired and the other device is only discoverable, so the paired list and
        // the found list each get one entry.
        shadowOf(adapter).setBondedDevices(Collections.singleton(board));
        BluetoothChat chat = launch().get();
        selectMenu(chat, R.id.scan);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        // Each row shows the name, then the address on a second line.
        assertEquals("Board\n" + ADDRESS, paired.getAdapter().getItem(0));
        assertEquals(View.VISIBLE, list.findViewById(R.id.title_paired_devices).getVisibility());

        View scan = list.findViewById(R.id.button_scan);
        scan.performClick();
        assertEquals(list.getString(R.string.scanning), list.getTitle().toString());
        assertEquals(View.GONE, scan.getVisibility());
        assertTrue(adapter.isDiscovering());
        // Broadcasts play the radio's part: one device found, then the end of discovery, which
        // restores the select_device title.
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, other));
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("Other\n66:77:88:99:AA:BB", found.getAdapter().getItem(0));
        assertEquals(list.getString(R.string.select_device), list.getTitle().toString());

        // Tapping a found row stops discovery, finishes the list and returns that row's address as
        // the result.
        tap(found, 0);
        assertTrue(list.isFinishing());
        assertFalse(adapter.isDiscovering());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals("66:77:88:99:AA:BB",
                shadowOf(list).getResultIntent().getStringExtra(DeviceListActivity.EXTRA_DEVICE_ADDRESS));
    }

    @Test
    public void deviceListWithNothingPairedOrFound() {
        shadowOf(adapter).setEnabled(true);
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        // With nothing paired, the paired list holds the none_paired placeholder.
        assertEquals(list.getString(R.string.none_paired), paired.getAdapter().getItem(0));
        list.findViewById(R.id.button_scan).performClick();
        // The placeholder holds no address: a tap on it neither picks it nor stops the scan.
        tap(paired, 0);
        assertFalse(list.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        assertTrue(adapter.isDiscovering());
        // If discovery finishes with nothing found, the found list holds the none_found
        // placeholder.
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals(list.getString(R.string.none_found), found.getAdapter().getItem(0));
    }

    @Test
    public void pickedDeviceConnects() throws Exception {
        shadowOf(adapter).setBondedDevices(Collections.singleton(board));
        BluetoothChat chat = launch().get();
        List<String> titles = new ArrayList<>();
        ((TextView) chat.findViewById(R.id.title_right_text)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(Editable s) { titles.add(s.toString()); }
        });
        selectMenu(chat, R.id.scan);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
        tap(list.findViewById(R.id.paired_devices), 0);
        // The list's own result is passed back to the activity, so the address really comes from
        // the tapped row.
        shadowOf(chat).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        await(() -> title(chat).equals("connected to Board"));
        // The first recorded title is the connecting one, so state 2 was shown before the link
        // came up.
        assertEquals("connecting...", titles.get(0));
        assertEquals("Connected to Board", ShadowToast.getTextOfLatestToast());
        assertEquals(3, service(chat).getState());
    }

    @Test
    @Config(shadows = UnreachableBoard.class)
    public void failedConnectGoesBackToNotConnected() throws Exception {
        BluetoothChat chat = launch().get();
        pickBoard(chat);
        // Both must change: linkFailed posts the toast, then start() sets state 1, which resets
        // the title.
        await(() -> "Unable to connect device".equals(ShadowToast.getTextOfLatestToast())
                && title(chat).equals("not connected"));
        // After the failure the service is listening again rather than idle.
        assertEquals(1, service(chat).getState());
    }

    @Test
    public void incomingConnectionIsAccepted() throws Exception {
        BluetoothChat chat = launch().get();
        Object listener = ReflectionHelpers.getField(service(chat), "acceptThread");
        BluetoothServerSocket server = ReflectionHelpers.getField(listener, "serverSocket");
        // The listener and its server socket are read by field name. deviceConnected makes the
        // shadow server socket accept a link from the board, as if the board had dialled in.
        shadowOf(server).deviceConnected(board);
        await(() -> title(chat).equals("connected to Board"));
        assertTrue(chat.connected);
    }

    @Test
    public void channelButtonsSendTheirCommands() throws Exception {
        BluetoothChat chat = launch().get();
        BluetoothSocket socket = connectBoard(chat);
        chat.toggleButton02.performClick();
        // contains is used because the first drain also returns status frames written while the
        // test waited for the link.
        assertTrue(drain(socket).contains("#ON1#"));
        chat.toggleButton02.performClick();
        assertTrue(drain(socket).contains("#OFF1#"));
    }

    @Test
    public void boardFramesSetButtonsAndSliders() throws Exception {
        BluetoothChat chat = launch().get();
        BluetoothSocket socket = connectBoard(chat);
        // One frame split over two reads
        send(socket, "#BTREAD#|1|0|1|0|0|");
        // receivedData holds an unfinished frame between reads, so the first half must be buffered
        // before the rest is sent.
        await(() -> chat.receivedData.startsWith("#BTREAD#|1|0|1|0|0|"));
        send(socket, "0|0|0|1|128|064|#*");
        // After #BTREAD# come nine channel states for toggleButton02 to toggleButton10, then the
        // two slider values. Here 1,0,1,0,0,0,0,0,1 checks 02, 04 and 10, and 064 is read as 64.
        await(() -> chat.toggleButton10.isChecked());
        assertTrue(chat.toggleButton02.isChecked());
        assertFalse(chat.toggleButton03.isChecked());
        assertTrue(chat.toggleButton04.isChecked());
        assertEquals(128, chat.sliderOne.getProgress());
        assertEquals(64, chat.sliderTwo.getProgress());
        assertEquals(128, chat.sliderOneProgress);

        // A bad slider number is logged; the buttons still follow the frame.
        send(socket, "#BTREAD#|1|1|1|1|1|1|1|1|1|x|5|#*");
        // The x makes slider one unreadable, so it keeps 128 while every button turns on.
        await(() -> chat.toggleButton03.isChecked());
        assertEquals(128, chat.sliderOne.getProgress());
        assertTrue(ShadowLog.getLogsForTag(BluetoothChat.TAG).stream().anyMatch(
                l -> l.type == Log.WARN && l.msg.equals("Invalid slider value in received data")));

        // A frame with too few fields is dropped.
        send(socket, "#BTREAD#|0|0|0");
        // This frame has only three fields. Once the closing #* arrives, the frame is dropped, the
        // buffer empties and toggleButton02 stays checked.
        await(() -> chat.receivedData.endsWith("|0|0|0"));
        send(socket, "|#*");
        await(() -> chat.receivedData.isEmpty());
        assertTrue(chat.toggleButton02.isChecked());

        // One read may hold the end of a frame, a whole frame and the start of the next.
        send(socket, "#BTREAD#|0|0|0|0|0|0|0|0|0|1|2|#*#BTREAD#|0|0|0|0|0|0|0|0|0|3|4|#*#BTREAD#|1|");
        // The first two frames are parsed and only the third frame's start stays buffered; the
        // sliders show the second frame's 3 and 4.
        await(() -> chat.receivedData.equals("#BTREAD#|1|"));
        assertEquals(3, chat.sliderOne.getProgress());
        assertEquals(4, chat.sliderTwo.getProgress());
    }

    @Test
    public void statusFramesGoToTheBoardWhileInFront() throws Exception {
        ActivityController<BluetoothChat> controller = launch();
        BluetoothChat chat = controller.get();
        BluetoothSocket socket = connectBoard(chat);
        chat.toggleButton02.setChecked(true);
        chat.toggleButton04.setChecked(true);
        chat.sliderOne.setProgress(7);
        chat.sliderTwo.setProgress(128);
        drain(socket);
        // One frame goes out within 150 ms: the nine button states, then slider one padded to
        // three digits (7 becomes 007) and slider two (128).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("#BTWRITE#|1|0|1|0|0|0|0|0|0|007|128|#*", drain(socket));
        assertEquals("9", chat.timerText.getText().toString());

        // A pending command is sent in place of the status frame on the next tick and is then
        // cleared.
        BluetoothChat.pendingCommand = "#SET#1#";
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        assertEquals("#SET#1#", drain(socket));
        assertEquals("", BluetoothChat.pendingCommand);

        // Once the activity is paused, nothing is sent, even over a full second.
        controller.pause();
        drain(socket);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", drain(socket));
    }

    @Test
    public void lostLinkListensAgainAndReconnects() throws Exception {
        BluetoothChat chat = launch().get();
        BluetoothSocket socket = connectBoard(chat);
        Object link = service(chat).connectedThread;
        // While connected the 20 s retry leaves the link alone.
        advance(socket, 21);
        assertSame(link, service(chat).connectedThread);

        // Closing the feeder ends the reader's input stream, so ConnectedThread sees end of stream
        // and reports the lost link.
        shadowOf(socket).getInputStreamFeeder().close();
        await(() -> "Device connection was lost".equals(ShadowToast.getTextOfLatestToast())
                && title(chat).equals("not connected"));
        assertEquals(1, service(chat).getState());

        // After 20 seconds the retry reconnects to the board, and a new reader thread replaces the
        // old one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        await(() -> title(chat).equals("connected to Board"));
        assertTrue(link != service(chat).connectedThread);
    }

    @Test
    public void displaySettingsHideAndRenameButtons() {
        ActivityController<BluetoothChat> controller = launch();
        BluetoothChat chat = controller.get();
        nastaveni screen = openScreen(chat, R.id.dispset, nastaveni.class);
        // Unchecking channel3Box hides toggleButton04, and editText1 renames toggleButton02, as
        // the checks after resume show.
        screen.channel3Box.setChecked(false);
        ((EditText) screen.findViewById(R.id.editText1)).setText("Lamp");
        screen.findViewById(R.id.button1).performClick();
        assertTrue(screen.isFinishing());

        // The checks follow a pause and resume of the control screen, the path by which it comes
        // back from the settings screen.
        controller.pause().resume();
        assertEquals(View.INVISIBLE, chat.toggleButton04.getVisibility());
        assertEquals(View.VISIBLE, chat.toggleButton03.getVisibility());
        assertEquals("Lamp", chat.toggleButton02.getText().toString());
    }

    @Test
    public void commandSettingsChangeWhatButtonsSend() throws Exception {
        ActivityController<BluetoothChat> controller = launch();
        BluetoothChat chat = controller.get();
        BluetoothSocket socket = connectBoard(chat);
        settings screen = openScreen(chat, R.id.prefs, settings.class);
        ((EditText) screen.findViewById(R.id.editText01)).setText("#LAMPON#");
        ((EditText) screen.findViewById(R.id.editText02)).setText("#LAMPOFF#");
        screen.findViewById(R.id.button1).performClick();
        assertTrue(screen.isFinishing());

        controller.pause().resume();
        // Empties the output written before the change, so the checks see only what the two clicks
        // send.
        drain(socket);
        chat.toggleButton02.performClick();
        assertTrue(drain(socket).contains("#LAMPON#"));
        chat.toggleButton02.performClick();
        assertTrue(drain(socket).contains("#LAMPOFF#"));
    }
}
