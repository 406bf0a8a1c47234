/*
 * Lets the user edit nine on/off flags and nine labels stored in the app's default
 * SharedPreferences. onCreate binds the widgets, registers the activity as the OK button's click
 * listener and fills each widget from its key, falling back to a default when the key is absent.
 * onClick writes every widget back under the same key and closes the screen. Reading and writing
 * share one key per widget, so renaming a key in only one place would break the round trip.
 */
package com.example.android.BluetoothChat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.honza.bluetooth.R;

public class nastaveni extends Activity implements View.OnClickListener {

	/**
	 * Checkbox n is read from and saved to key CHn, for example channel4Box uses CH4.
	 */
	CheckBox channel1Box, channel2Box, channel3Box, channel4Box, channel5Box, channel6Box, channel7Box, channel8Box, channel9Box;
	/**
	 * Text field n is read from and saved to key BTTn, for example buttonText7 uses BTT7.
	 */
	EditText buttonText1, buttonText2, buttonText3, buttonText4, buttonText5, buttonText6, buttonText7, buttonText8, buttonText9;
	/**
	 * okButton is the only view this activity registers itself on, so onClick runs only for it and
	 * ignores its view argument.
	 */
	Button okButton;
	
	/**
	 * Uses its own editor and commit for a single string; commit writes synchronously and its
	 * success result is ignored.
	 */
	private void saveString(String key, String string){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, string);
		editor.commit();

	}
	
	/**
	 * Same pattern as saveString for one boolean, so onClick performs eighteen separate commits
	 * and a failure partway leaves the earlier keys already saved.
	 */
	private void saveBoolean(String key, boolean bool){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(key, bool);
		editor.commit();
	}
	
	
	@Override
	public void onClick(View view) {
		
		// All nine flags are stored first, then the nine labels, each from the widget's current
		// state.
		saveBoolean("CH1", channel1Box.isChecked());
		saveBoolean("CH2", channel2Box.isChecked());
		saveBoolean("CH3", channel3Box.isChecked());
		saveBoolean("CH4", channel4Box.isChecked());
		saveBoolean("CH5", channel5Box.isChecked());
		saveBoolean("CH6", channel6Box.isChecked());
		saveBoolean("CH7", channel7Box.isChecked());
		saveBoolean("CH8", channel8Box.isChecked());
		saveBoolean("CH9", channel9Box.isChecked());
		
		// A field's text is stored as it stands; once the key exists, onCreate shows this stored
		// text instead of the OUTn default, even if the field was left blank.
		saveString("BTT1", buttonText1.getText().toString());
		saveString("BTT2", buttonText2.getText().toString());
		saveString("BTT3", buttonText3.getText().toString());
		saveString("BTT4", buttonText4.getText().toString());
		saveString("BTT5", buttonText5.getText().toString());
		saveString("BTT6", buttonText6.getText().toString());
		saveString("BTT7", buttonText7.getText().toString());
		saveString("BTT8", buttonText8.getText().toString());
		saveString("BTT9", buttonText9.getText().toString());
		
		
		
		// Every commit has already returned here, so the new values are stored before the screen
		// closes.
		this.finish();
		
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nastaveni);
		// Keeps the soft keyboard from showing when the screen opens; it appears only once a field
		// is tapped.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//automatically hide keyboard
		// Each id must exist in R.layout.nastaveni with the cast widget type; a wrong type fails
		// the cast, and a missing id leaves the field null so the setChecked calls below throw.
		channel1Box = (CheckBox) findViewById(R.id.checkBox1);
		channel2Box = (CheckBox) findViewById(R.id.checkBox2);
		channel3Box = (CheckBox) findViewById(R.id.checkBox3);
		channel4Box = (CheckBox) findViewById(R.id.checkBox4);
		channel5Box = (CheckBox) findViewById(R.id.checkBox5);
		channel6Box = (CheckBox) findViewById(R.id.checkBox6);
		channel7Box = (CheckBox) findViewById(R.id.checkBox7);
		channel8Box = (CheckBox) findViewById(R.id.checkBox8);
		channel9Box = (CheckBox) findViewById(R.id.checkBox9);
		
		buttonText1 = (EditText) findViewById(R.id.editText1);
		buttonText2 = (EditText) findViewById(R.id.editText2);
		buttonText3 = (EditText) findViewById(R.id.editText3);
		buttonText4 = (EditText) findViewById(R.id.editText4);
		buttonText5 = (EditText) findViewById(R.id.editText5);
		buttonText6 = (EditText) findViewById(R.id.editText6);
		buttonText7 = (EditText) findViewById(R.id.editText7);
		buttonText8 = (EditText) findViewById(R.id.editText8);
		buttonText9 = (EditText) findViewById(R.id.editText9);
		
		okButton = (Button) findViewById(R.id.button1);
		// Registering here is what routes the OK click to onClick; without it nothing would be
		// saved.
		okButton.setOnClickListener(this);
				
		
		// getBoolean returns the default only when the key was never written, so on first launch
		// all nine boxes show as checked.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

	    boolean cb1Settings = settings.getBoolean("CH1", true);
	    boolean cb2Settings = settings.getBoolean("CH2", true);
	    boolean cb3Settings = settings.getBoolean("CH3", true);
	    boolean cb4Settings = settings.getBoolean("CH4", true);
	    boolean cb5Settings = settings.getBoolean("CH5", true);
	    boolean cb6Settings = settings.getBoolean("CH6", true);
	    boolean cb7Settings = settings.getBoolean("CH7", true);
	    boolean cb8Settings = settings.getBoolean("CH8", true);
	    boolean cb9Settings = settings.getBoolean("CH9", true);
	    
	    channel1Box.setChecked(cb1Settings);
	    channel2Box.setChecked(cb2Settings);
	    channel3Box.setChecked(cb3Settings);
	    channel4Box.setChecked(cb4Settings);
	 	channel5Box.setChecked(cb5Settings);
	 	channel6Box.setChecked(cb6Settings);
	 	channel7Box.setChecked(cb7Settings);
	 	channel8Box.setChecked(cb8Settings);
	 	channel9Box.setChecked(cb9Settings);
	 	
	 	// Label defaults follow the field number: on first launch field 5 reads OUT5 and field 9
	 	// reads OUT9.
	 	String et1Settings = settings.getString("BTT1", "OUT1");
	 	buttonText1.setText(et1Settings);
	 	String et2Settings = settings.getString("BTT2", "OUT2");
	 	buttonText2.setText(et2Settings);
	 	String et3Settings = settings.getString("BTT3", "OUT3");
	 	buttonText3.setText(et3Settings);
	 	String et4Settings = settings.getString("BTT4", "OUT4");
	 	buttonText4.setText(et4Settings);
	 	String et5Settings = settings.getString("BTT5", "OUT5");
	 	buttonText5.setText(et5Settings);
	 	String et6Settings = settings.getString("BTT6", "OUT6");
	 	buttonText6.setText(et6Settings);
	 	String et7Settings = settings.getString("BTT7", "OUT7");
	 	buttonText7.setText(et7Settings);
	 	String et8Settings = settings.getString("BTT8", "OUT8");
	 	buttonText8.setText(et8Settings);
	 	String et9Settings = settings.getString("BTT9", "OUT9");
	 	buttonText9.setText(et9Settings);
	 	
	 	
	}
}
