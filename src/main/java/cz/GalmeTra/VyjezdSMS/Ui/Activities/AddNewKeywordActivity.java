/*
 * Asks for a new keyword in a window that tapping outside does not close, and returns it to the
 * caller. A non-empty entry is sent back with RESULT_OK under the extra key
 * NEW_KEYWORD_INTENT_DATA and the activity finishes; an empty one only shows a toast.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cz.GalmeTra.VyjezdSMS.R;

public class AddNewKeywordActivity extends AppCompatActivity {

	EditText newKeywordsEditText;
	Button addKeywordBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.add_new_keyword_activity);

		newKeywordsEditText = (EditText) findViewById( R.id.new_keyword_edit_text );
		addKeywordBtn = (Button) findViewById( R.id.add_new_keyword );
		addKeywordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				addNewKeywordAction();
			}
		});

		setFinishOnTouchOutside( false );
	}

	public boolean telephoneNumberExists(String telephone_number ) {
		return false;
	}

	public void addNewKeywordAction() {
		String newKeyword = newKeywordsEditText.getText().toString();
		// Only an exactly empty string is refused; a keyword of spaces is returned as typed.
		if ( newKeyword.equals(""))
			Toast.makeText(this, R.string.keyword_missing, Toast.LENGTH_SHORT).show();
		else {
			Intent data = new Intent();
			data.putExtra( "NEW_KEYWORD_INTENT_DATA", newKeyword );
			setResult( RESULT_OK, data );
			finish();
		}
	}
}
