/*
 * Starts the app under Robolectric as a single test and prints the control screen's title and each
 * channel button's label, with whether it is visible. It asserts nothing, so it fails only if the
 * launch itself throws; its output is the printed lines.
 */
package com.example.android.BluetoothChat;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.honza.bluetooth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host here, Robolectric: switches the phone's (shadow) Bluetooth on,
 * launches BluetoothChat as the launcher icon would and prints what the control screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        // Bluetooth is enabled first, so the activity goes on to the control screen instead of
        // asking for Bluetooth to be switched on.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothChat chat = Robolectric.buildActivity(BluetoothChat.class).setup().get();
        System.out.println("title: " + ((TextView) chat.findViewById(R.id.title_left_text)).getText()
                + " | " + ((TextView) chat.findViewById(R.id.title_right_text)).getText());
        // The nine channel buttons in screen order, toggleButton02 to toggleButton10.
        for (ToggleButton button : new ToggleButton[] {chat.toggleButton02, chat.toggleButton03,
                chat.toggleButton04, chat.toggleButton05, chat.toggleButton06, chat.toggleButton07,
                chat.toggleButton08, chat.toggleButton09, chat.toggleButton10}) {
            System.out.println(button.getText() + (button.getVisibility() == android.view.View.VISIBLE ? " visible" : " hidden"));
        }
    }
}
