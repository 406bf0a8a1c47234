/*
 * Edits eighteen command strings, an on and an off command for each of nine numbered outputs, kept
 * in the app's default SharedPreferences under keys CMD1ON to CMD9OFF. onCreate binds the text
 * fields, makes the activity the OK button's listener and shows each stored value or its default;
 * onClick writes all eighteen back and closes the screen. Reading and writing use the same key per
 * field, so a key renamed in only one place would break the round trip.
 */
package com.example.android.BluetoothChat;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.honza.bluetooth.R;

public class settings extends Activity implements View.OnClickListener {

	
	/**
	 * Output n's on and off texts use layout ids editText(2n-1) and editText(2n), written with two
	 * digits; for example output 5 uses editText09 for on and editText10 for off.
	 */
	EditText cmd1OnText, cmd1OffText, cmd2OnText, cmd2OffText, cmd3OnText, cmd3OffText, cmd4OnText, cmd4OffText, cmd5OnText, cmd5OffText,
	cmd6OnText, cmd6OffText, cmd7OnText, cmd7OffText, cmd8OnText, cmd8OffText, cmd9OnText, cmd9OffText;
	/**
	 * okButton is the only view this activity registers itself on, so onClick runs only for it and
	 * ignores its view argument.
	 */
	Button okButton;
	
	/**
	 * Uses its own editor and commit for one string; commit writes synchronously and its success
	 * result is ignored, so onClick performs eighteen separate commits and a failure partway
	 * leaves the earlier keys saved.
	 */
	private void saveString(String key, String string){
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(key, string);
		editor.commit();

	}	
	
	
	@Override
	public void onClick(View view) {
		
		
		// Keys are written in on/off pairs per output; a cleared field is stored as it stands and,
		// because the key now exists, onCreate will no longer show the default for it.
		saveString("CMD1ON", cmd1OnText.getText().toString());
		saveString("CMD1OFF", cmd1OffText.getText().toString());
		saveString("CMD2ON", cmd2OnText.getText().toString());
		saveString("CMD2OFF", cmd2OffText.getText().toString());
		saveString("CMD3ON", cmd3OnText.getText().toString());
		saveString("CMD3OFF", cmd3OffText.getText().toString());
		saveString("CMD4ON", cmd4OnText.getText().toString());
		saveString("CMD4OFF", cmd4OffText.getText().toString());
		saveString("CMD5ON", cmd5OnText.getText().toString());
		saveString("CMD5OFF", cmd5OffText.getText().toString());
		saveString("CMD6ON", cmd6OnText.getText().toString());
		saveString("CMD6OFF", cmd6OffText.getText().toString());
		saveString("CMD7ON", cmd7OnText.getText().toString());
		saveString("CMD7OFF", cmd7OffText.getText().toString());
		saveString("CMD8ON", cmd8OnText.getText().toString());
		saveString("CMD8OFF", cmd8OffText.getText().toString());
		saveString("CMD9ON", cmd9OnText.getText().toString());
		saveString("CMD9OFF", cmd9OffText.getText().toString());
		
		// Every commit has already returned here, so the new values are stored before the screen
		// closes.
		this.finish();
		
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		// Keeps the soft keyboard from showing when the screen opens; it appears only once a field
		// is tapped.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);//automatically hide keyboard
		
		// Each id must exist in R.layout.settings as an EditText; a wrong type fails the cast, and
		// a missing id leaves the field null so the setText calls below throw.
		cmd1OnText = (EditText) findViewById(R.id.editText01);
		cmd1OffText = (EditText) findViewById(R.id.editText02);
		cmd2OnText = (EditText) findViewById(R.id.editText03);
		cmd2OffText = (EditText) findViewById(R.id.editText04);
		cmd3OnText = (EditText) findViewById(R.id.editText05);
		cmd3OffText = (EditText) findViewById(R.id.editText06);
		cmd4OnText = (EditText) findViewById(R.id.editText07);
		cmd4OffText = (EditText) findViewById(R.id.editText08);
		cmd5OnText = (EditText) findViewById(R.id.editText09);
		cmd5OffText = (EditText) findViewById(R.id.editText10);
		cmd6OnText = (EditText) findViewById(R.id.editText11);
		cmd6OffText = (EditText) findViewById(R.id.editText12);
		cmd7OnText = (EditText) findViewById(R.id.editText13);
		cmd7OffText = (EditText) findViewById(R.id.editText14);
		cmd8OnText = (EditText) findViewById(R.id.editText15);
		cmd8OffText = (EditText) findViewById(R.id.editText16);
		cmd9OnText = (EditText) findViewById(R.id.editText17);
		cmd9OffText = (EditText) findViewById(R.id.editText18);
		
		okButton = (Button) findViewById(R.id.button1);
		// Registering here is what routes the OK click to onClick; without it nothing would be
		// saved.
		okButton.setOnClickListener(this);
				
		
		// getString returns the default only when the key was never written, so on first launch
		// output 3 shows #ON3# and #OFF3#.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

	    String cmd1OnSet = settings.getString("CMD1ON", "#ON1#");
	    cmd1OnText.setText(cmd1OnSet);
	    String cmd1OffSet = settings.getString("CMD1OFF", "#OFF1#");
	    cmd1OffText.setText(cmd1OffSet);
	    String cmd2OnSet = settings.getString("CMD2ON", "#ON2#");
	    cmd2OnText.setText(cmd2OnSet);
	    String cmd2OffSet = settings.getString("CMD2OFF", "#OFF2#");
	    cmd2OffText.setText(cmd2OffSet);
	    String cmd3OnSet = settings.getString("CMD3ON", "#ON3#");
	    cmd3OnText.setText(cmd3OnSet);
	    String cmd3OffSet = settings.getString("CMD3OFF", "#OFF3#");
	    cmd3OffText.setText(cmd3OffSet);
	    String cmd4OnSet = settings.getString("CMD4ON", "#ON4#");
	    cmd4OnText.setText(cmd4OnSet);
	    String cmd4OffSet = settings.getString("CMD4OFF", "#OFF4#");
	    cmd4OffText.setText(cmd4OffSet);
	    String cmd5OnSet = settings.getString("CMD5ON", "#ON5#");
	    cmd5OnText.setText(cmd5OnSet);
	    String cmd5OffSet = settings.getString("CMD5OFF", "#OFF5#");
	    cmd5OffText.setText(cmd5OffSet);
	    String cmd6OnSet = settings.getString("CMD6ON", "#ON6#");
	    cmd6OnText.setText(cmd6OnSet);
	    String cmd6OffSet = settings.getString("CMD6OFF", "#OFF6#");
	    cmd6OffText.setText(cmd6OffSet);
	    String cmd7OnSet = settings.getString("CMD7ON", "#ON7#");
	    cmd7OnText.setText(cmd7OnSet);
	    String cmd7OffSet = settings.getString("CMD7OFF", "#OFF7#");
	    cmd7OffText.setText(cmd7OffSet);
	    String cmd8OnSet = settings.getString("CMD8ON", "#ON8#");
	    cmd8OnText.setText(cmd8OnSet);
	    String cmd8OffSet = settings.getString("CMD8OFF", "#OFF8#");
	    cmd8OffText.setText(cmd8OffSet);
	    String cmd9OnSet = settings.getString("CMD9ON", "#ON9#");
	    cmd9OnText.setText(cmd9OnSet);
	    String cmd9OffSet = settings.getString("CMD9OFF", "#OFF9#");
	 	cmd9OffText.setText(cmd9OffSet);
	 	
	 	
	}
}
