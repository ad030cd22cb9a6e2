/*
 * Asks for a new phone number in a window that tapping outside does not close, and returns the
 * typed text to the caller. A non-empty entry comes back with RESULT_OK under the extra key
 * new_telephone_number; an empty one only shows a toast. telephoneNumberExists checks a number
 * against the values saved in the sms_numbers preferences.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Collection;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.R;

public class AddNewTelephoneNumberActivity extends AppCompatActivity {

	EditText newTelephoneNumberEditText;
	Button addTelephoneNumberButton;

	@Override
	protected void onCreate( Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_new_telephone_number_activity);

		newTelephoneNumberEditText = (EditText) findViewById( R.id.new_telephone_number_edit_text );
		addTelephoneNumberButton = (Button) findViewById( R.id.add_new_telephone_number_button );
		addTelephoneNumberButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addNewTelephoneNumberOnClick();
			}
		});

		setFinishOnTouchOutside( false );
	}

	public boolean telephoneNumberExists(String telephone_number ) {
		SharedPreferences  numbers = getSharedPreferences("sms_numbers", MODE_PRIVATE);

		// Stored values are compared whatever their keys, each turned into a string and matched
		// through AppSettings.isEqualsPhoneNumbers; the first match returns true, and with no
		// stored values the answer is false.
		Collection<?> values = numbers.getAll().values();

		for ( Object value : values )
			if ( AppSettings.isEqualsPhoneNumbers( this, value.toString(), telephone_number ) )
				return true;

		return false;
	}

	public void addNewTelephoneNumberOnClick( ) {
		String newTelehponeNumber = newTelephoneNumberEditText.getText().toString();
		// The text is returned as typed, without trimming and without the existence check.
		if ( newTelehponeNumber.equals(""))
			Toast.makeText(this, R.string.telephone_number_missing, Toast.LENGTH_SHORT).show();
		else {
			Intent data = new Intent();
			data.putExtra( "new_telephone_number", newTelehponeNumber );
			setResult( RESULT_OK, data );
			finish();
		}
	}
}
