/*
 * Lets the user restyle an SMS profile's screen on a live preview and hands the edited profile
 * back to the caller. onCreate reads the profile from the intent extras and inflates the preview
 * into the frame. It gives five text views and the background layout a click handler and applies
 * their stored styles through initView. A click highlights the tapped view and rebuilds the
 * property panel in setLlComponentPropertiesViews. The panel's slider, spinner and color picker
 * change the preview and record each change in the profile's style list through
 * insertOrUpdateComponentStyle. The positive button returns the profile with RESULT_OK; the
 * negative one returns RESULT_CANCELED without data.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles;
import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles.SMSProfile.Style;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Utils.AnimatorHelper;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;
import cz.galmetra.colorpicker.ColorPickerView;
import cz.galmetra.colorpicker.OnColorSelectedListener;
import cz.galmetra.colorpicker.builder.ColorPickerClickListener;
import cz.galmetra.colorpicker.builder.ColorPickerDialogBuilder;

public class ActivitySMSProfileStyle extends ConfirmationDialogBaseActivity {

	public static final int REQUEST_CODE = 10;
	/**
	 * Extra key used both to read the incoming profile and to return the edited one.
	 */
	public static final String SMS_PROFILE_DATA_INTENT = "SMS_PROFILE_DATA";

	public static final int CALL_EVENT_BACKGROUND = 0;
	public static final int CALL_EVENT_DATE = 1;
	public static final int CALL_EVENT = 2;
	public static final int CALL_EVENT_DETAILS = 3;
	public static final int CALL_EVENT_LOCATION = 4;
	public static final int CALL_EVENT_DESCRIPTION = 5;
	public static final int CALL_EVENT_CARS = 6;

	/**
	 * Text-style codes equal the spinner positions built in setLlComponentPropertiesViews (normal,
	 * bold, italic, bold italic) and are the values stored for COMPONENT_TEXT_STYLE.
	 */
	public static final int NORMAL_TEXT_STYLE = 0;
	public static final int BOLD_TEXT_STYLE = 1;
	public static final int ITALIC_TEXT_STYLE = 2;
	public static final int BOLD_ITALIC_TEXT_STYLE = 3;

	RelativeLayout rlBackground;
	LinearLayout llComponentProperties;
	TextView tvEventCall;
	TextView tvEventDate;
	TextView tvEventDetails;
	TextView tvEventDescription;
	TextView tvEventCallLocation;
	/**
	 * Currently highlighted preview component; null until the first click, which onStart triggers
	 * on the background layout.
	 */
	View lastSelectedView;
	SMSProfiles.SMSProfile smsProfile;
	/**
	 * Preview background color, kept apart from the layout's drawable because selection replaces
	 * that drawable; 0 (fully transparent) until a stored style or a pick sets it.
	 */
	private int backgroundColor;

	@Override
	protected void onCreate( @Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_profile_style);

		// Without extras smsProfile stays null: styles are then neither applied nor recorded, and
		// a positive result carries a null profile.
		Bundle extras = getIntent().getExtras();
		if ( extras != null) {
			smsProfile =  extras.getParcelable( SMS_PROFILE_DATA_INTENT );
		}

		Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
		setSupportActionBar(toolbar);
		if (getSupportActionBar() != null)
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );

		FrameLayout frameLayout = (FrameLayout) findViewById(R.id.activity_preview);
		if ( frameLayout != null) {
			LayoutInflater inflater =  getLayoutInflater();
			View inflatedLayout = inflater.inflate(R.layout.view_sms_activity, null);
			frameLayout.addView(inflatedLayout);

			tvEventDate = (TextView) frameLayout.findViewById(R.id.eventDate);
			tvEventDate.setText(R.string.event_date );
			tvEventDate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Restores the background layout's own color first, since it may still wear
					// the selection drawable. If the background was the last selection, its
					// drawable is now a ColorDrawable, so the lines below read backgroundColor
					// back as nColor and re-apply it after clearing.
					rlBackground.setBackgroundColor( backgroundColor );
					if ( lastSelectedView != null ) {
						int nColor = Color.WHITE;

						Drawable background = lastSelectedView.getBackground();
						if ( background instanceof ColorDrawable)
							nColor = ((ColorDrawable) background).getColor();

						// Clears the previous highlight; only the background layout gets its color
						// back, while text views are left with no background. A background that is
						// not a plain color falls back to white.
						lastSelectedView.setBackgroundResource(0);
						if ( lastSelectedView instanceof RelativeLayout)
							lastSelectedView.setBackgroundColor( nColor );
					}

					// setLlComponentPropertiesViews relies on lastSelectedView already naming the
					// tapped view.
					lastSelectedView = view;
					setLlComponentPropertiesViews(view);
				}
			});
			initView(tvEventDate);

			tvEventCall = (TextView) frameLayout.findViewById(R.id.eventCall);
			tvEventCall.setText(R.string.call_event );
			// Same selection handling as the date view; the remaining text views repeat it.
			tvEventCall.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rlBackground.setBackgroundColor( backgroundColor );
					if ( lastSelectedView != null ) {
						int nColor = Color.WHITE;
						Drawable background = lastSelectedView.getBackground();
						if ( background instanceof ColorDrawable)
							nColor = ((ColorDrawable) background).getColor();

						lastSelectedView.setBackgroundResource(0);
						if ( lastSelectedView instanceof RelativeLayout)
							lastSelectedView.setBackgroundColor( nColor );
					}

					lastSelectedView = view;
					setLlComponentPropertiesViews(view);
				}
			});

			initView(tvEventCall);

			tvEventDetails = (TextView) frameLayout.findViewById(R.id.eventDetails);
			tvEventDetails.setText(R.string.event_details );
			tvEventDetails.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rlBackground.setBackgroundColor( backgroundColor );
					if ( lastSelectedView != null ) {
						int nColor = Color.WHITE;
						Drawable background = lastSelectedView.getBackground();
						if ( background instanceof ColorDrawable) {
							nColor = ((ColorDrawable) background).getColor();
						}
						lastSelectedView.setBackgroundResource(0);
						if ( lastSelectedView instanceof RelativeLayout)
							lastSelectedView.setBackgroundColor( nColor );
					}

					lastSelectedView = view;
					setLlComponentPropertiesViews(view);
				}
			});
			initView(tvEventDetails);

			tvEventCallLocation = (TextView) frameLayout.findViewById(R.id.eventCallLocation);
			tvEventCallLocation.setText(R.string.event_call_location );
			tvEventCallLocation.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rlBackground.setBackgroundColor( backgroundColor );
					if ( lastSelectedView != null ) {
						int nColor = Color.WHITE;
						Drawable background = lastSelectedView.getBackground();
						if ( background instanceof ColorDrawable)
							nColor = ((ColorDrawable) background).getColor();

						lastSelectedView.setBackgroundResource(0);
						if ( lastSelectedView instanceof RelativeLayout)
							lastSelectedView.setBackgroundColor( nColor );
					}

					lastSelectedView = view;
					setLlComponentPropertiesViews(view);
				}
			});
			initView(tvEventCallLocation);

			tvEventDescription = (TextView) frameLayout.findViewById(R.id.eventDescription);
			tvEventDescription.setText(R.string.event_description );
			tvEventDescription.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rlBackground.setBackgroundColor( backgroundColor );
					if ( lastSelectedView != null ) {
						int nColor = Color.WHITE;
						Drawable background = lastSelectedView.getBackground();
						if ( background instanceof ColorDrawable)
							nColor = ((ColorDrawable) background).getColor();

						lastSelectedView.setBackgroundResource(0);
						if ( lastSelectedView instanceof RelativeLayout)
							lastSelectedView.setBackgroundColor( nColor );
					}

					lastSelectedView = view;
					setLlComponentPropertiesViews(view);
				}
			});
			initView(tvEventDescription);

			// Assigned after the text views' handlers, which only read it when clicked, so this
			// order works as long as no click arrives during onCreate.
			rlBackground = (RelativeLayout) findViewById(R.id.layout);
			rlBackground.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Unlike the text handlers, this one does not re-apply backgroundColor first;
					// setLlComponentPropertiesViews puts the selection drawable on this layout
					// right after.
					if ( lastSelectedView != null ) {
						int nColor = Color.WHITE;
						Drawable background = lastSelectedView.getBackground();
						if ( background instanceof ColorDrawable)
							nColor = ((ColorDrawable) background).getColor();

						lastSelectedView.setBackgroundResource(0);
						if ( lastSelectedView instanceof RelativeLayout)
							lastSelectedView.setBackgroundColor(nColor);
					}

					lastSelectedView = view;
					setLlComponentPropertiesViews(view);
				}
			});
			// Applies the stored background color, which also fills backgroundColor for the
			// handlers above.
			initView(rlBackground);

			llComponentProperties = (LinearLayout) findViewById(R.id.ll_component_properties);
		}

		actionBarSetup();
	}

	private void actionBarSetup() {
		ActionBar actionBar = getSupportActionBar();
		// String.valueOf turns a null event name into "null". Example title: "Požár - Styl". Without a
		// profile the title stays the activity's label.
		if (actionBar != null && smsProfile != null)
			actionBar.setTitle(String.format("%s - Styl", String.valueOf( smsProfile.eventName ) ));
	}

	@Override
	public void onDialogDisplayed() {

	}

	@Override
	public void onNegativeButtonClicked() {
		setResult( RESULT_CANCELED );
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Selects the background on every start so the panel shows its color row; rlBackground is
		// only assigned when the preview frame was found.
		rlBackground.performClick();
	}

	@Override
	public void onPositiveButtonClicked() {
		Intent data = new Intent();
		data.putExtra( SMS_PROFILE_DATA_INTENT, smsProfile );
		setResult( RESULT_OK, data);
		finish();
	}

	public void initView( View view ) {
		// The tag is a numeric string holding the component id; parseInt throws on a missing or
		// non-numeric tag.
		int tag = Integer.parseInt( (String) view.getTag() );
		if ( smsProfile != null) {
			// pokud existuje, tak jej naplníme
			for ( SMSProfiles.SMSProfile.Style style : smsProfile.styles ) {
				// Every matching style is applied in list order, so a later entry of the same type
				// for this id would win.
				if ( ( tag == style.componentId ) ) {
					switch ( style.componentType ) {
						// componentValue is taken in sp, the same unit the slider stores.
						case Style.COMPONENT_TEXT_SIZE: // velikost textu
							if ( view instanceof TextView)
								((TextView) view).setTextSize(style.componentValue);
							break;
						case Style.COMPONENT_TEXT_COLOR: // barva textu
							if ( view instanceof TextView)
								((TextView) view).setTextColor(style.componentValue);
							break;
						case Style.COMPONENT_TEXT_STYLE: // styl textu
							if ( view instanceof TextView)
								((TextView) view).setTypeface( null, Utils.getTypeFaceFromStyle( style ) );
							break;
						case Style.COMPONENT_BACKGROUND_COLOR: // barva pozadí
							// Only the background-color case updates the shared field, which the
							// text handlers use to restore the background.
							view.setBackgroundColor( style.componentValue );
							backgroundColor = style.componentValue;
							break;
						default:
							break;
					}
				}
			}
		}
	}

	public void setLlComponentPropertiesViews( View view ) {
		// The caller has already set lastSelectedView to view, so both name the same component
		// here.
		lastSelectedView.setBackgroundResource( R.drawable.select_view );
		// The panel is rebuilt on each selection: text views get size, style and color rows, the
		// background only the color row.
		llComponentProperties.removeAllViews();
		if ( lastSelectedView instanceof TextView) {
			final TextView selectedView = (TextView) lastSelectedView;

			LayoutInflater inflater =  getLayoutInflater();
			LinearLayout layout = (LinearLayout) inflater.inflate( R.layout.layout_slider_component_properties, null );
			((TextView) layout.findViewById(R.id.tv_component_name)).setText( R.string.text_size );
			SeekBar seekBar = (SeekBar) layout.findViewById(R.id.sb_component_value);
			// Sizes range from 0 to 100 sp; progress 0 sets a zero text size.
			seekBar.setMax(100);
			// getTextSize gives pixels, while the slider and setTextSize work in sp.
			seekBar.setProgress(Math.round(selectedView.getTextSize() / getResources().getDisplayMetrics().scaledDensity));
			// The listener is attached after setProgress, so filling in the current size is not
			// reported as a change.
			seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					dataHasChanged();
					selectedView.setTextSize(progress);

					// Stored in sp, e.g. progress 24 saves 24 for COMPONENT_TEXT_SIZE on this
					// view's id.
					int id = Integer.parseInt((String) lastSelectedView.getTag());
					insertOrUpdateComponentStyle( id, Style.COMPONENT_TEXT_SIZE, progress);
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {

				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

				}
			});

			llComponentProperties.addView( layout );

			layout =(LinearLayout) inflater.inflate( R.layout.layout_spinner_component_properties, null );
			((TextView) layout.findViewById(R.id.tv_component_name)).setText( R.string.text_style );

			final Spinner spStyle = (Spinner) layout.findViewById(R.id.sp_component_value);
			String [] items = new String[] { getString(R.string.normal), getString(R.string.bold), getString(R.string.italic), getString(R.string.bold_italic) };
			spStyle.setAdapter( new ArrayAdapter<>( this, android.R.layout.simple_list_item_1, items ));
			// Selecting without animation lays the spinner out at once, so the listener set below is
			// not called for this first item.
			spStyle.setSelection( getSelectedItemFromTextStyle( selectedView ), false );
			spStyle.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long rowId) {
					if ( lastSelectedView instanceof TextView) {
						dataHasChanged();
						switch (position) {
							case NORMAL_TEXT_STYLE:
								((TextView) lastSelectedView).setTypeface( null, Typeface.NORMAL );
								break;
							case BOLD_TEXT_STYLE:
								((TextView) lastSelectedView).setTypeface( null, Typeface.BOLD);
								break;
							case ITALIC_TEXT_STYLE:
								((TextView) lastSelectedView).setTypeface( null, Typeface.ITALIC);
								break;
							case BOLD_ITALIC_TEXT_STYLE:
								((TextView) lastSelectedView).setTypeface( null, Typeface.BOLD_ITALIC);
								break;
							default:
								((TextView) lastSelectedView).setTypeface( null, Typeface.NORMAL);
								break;
						}

						int id = Integer.parseInt((String) lastSelectedView.getTag());
						// The stored code is read back from the typeface just set, which for
						// positions 0 to 3 equals the position.
						insertOrUpdateComponentStyle( id, Style.COMPONENT_TEXT_STYLE, getSelectedItemFromTextStyle( selectedView ) );
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {

				}
			});
			llComponentProperties.addView( layout );
		}

		LayoutInflater inflater =  getLayoutInflater();
		LinearLayout layout = (LinearLayout) inflater.inflate( R.layout.layout_picker_component_properties, null );
		((TextView) layout.findViewById(R.id.tv_component_name)).setText( R.string.color );

		final ImageView imageViewColor = (ImageView) layout.findViewById(R.id.iv_component_value);
		// The swatch starts at the text color for text views and at backgroundColor for the
		// background.
		if ( view instanceof TextView)
			Utils.drawCircleImageViewBackgroundColor( imageViewColor, ((TextView) view).getCurrentTextColor() );
		else {
			Utils.drawCircleImageViewBackgroundColor( imageViewColor, backgroundColor);
		}

		imageViewColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick( final View view ) {
				AnimatorHelper.animateViewAlpha(view);
				// lastSelectedView is passed rather than the clicked swatch, so the picker edits
				// the selected component.
				createColorPickerDialog( lastSelectedView, imageViewColor );
			}
		});

		llComponentProperties.addView( layout );
	}

	public int getSelectedItemFromTextStyle( TextView tv ) {
		// Maps a typeface to the text-style codes, a null typeface counting as normal; bold plus
		// italic gives 3.
		int style;
		if ( tv.getTypeface() != null ) {
			if (tv.getTypeface().isBold() && tv.getTypeface().isItalic())
				style = BOLD_ITALIC_TEXT_STYLE;
			else if ( tv.getTypeface().isBold() )
				style = BOLD_TEXT_STYLE;
			else if ( tv.getTypeface().isItalic() )
				style = ITALIC_TEXT_STYLE;
			else
				style = NORMAL_TEXT_STYLE;
		}
		else
			style = NORMAL_TEXT_STYLE;

		return style;
	}

	@Nullable
	public SMSProfiles.SMSProfile.Style findComponentStyleById(int id, int type ) {
		// Lookup goes through contains and indexOf with a probe built from id and type, so it
		// finds the entry that Style's equals matches against that probe. Returns null with no
		// profile, no style list or no match.
		SMSProfiles.SMSProfile.Style compareStyle = new SMSProfiles.SMSProfile.Style( id, type);
		if ( smsProfile != null && smsProfile.styles != null) {
			if (smsProfile.styles.contains( compareStyle))
				return smsProfile.styles.get(smsProfile.styles.indexOf(compareStyle));
		}
		return null;
	}

	/**
	 * Keeps at most one entry per id and type: an existing entry is changed in place, and
	 * otherwise a new one is appended, when there is a profile.
	 */
	public void insertOrUpdateComponentStyle( int id, int type, int value ) {
		SMSProfiles.SMSProfile.Style searchStyle = findComponentStyleById( id, type );
		if ( searchStyle != null ) {
			searchStyle.componentType = type;
			searchStyle.componentValue = value;
		}
		else if ( smsProfile != null ) {
			// New entries go to the end of the list, and initView applies entries in that order.
			SMSProfiles.SMSProfile.Style newStyle = new SMSProfiles.SMSProfile.Style( id, type );
			newStyle.componentType = type;
			newStyle.componentValue = value;
			smsProfile.styles.add( newStyle );
		}
	}

	public void createColorPickerDialog( final View view, final ImageView imageViewColor ) {
		// Reported as changed when the picker opens, before any color is chosen.
		dataHasChanged();
		ColorPickerDialogBuilder
				.with(this)
				.setTitle(R.string.choose_color)
				.initialColor( lastSelectedView instanceof TextView ? ((TextView)view).getCurrentTextColor() : backgroundColor )
				.wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE)
				.density(12)
				.setOnColorSelectedListener(new OnColorSelectedListener() {
					@Override
					public void onColorSelected(int selectedColor) {
						// Applies and stores each color as soon as it is picked, so the preview
						// follows the picker; Cancel therefore leaves the last picked color in
						// place.
						if ( view instanceof TextView) {
							((TextView) view).setTextColor(selectedColor);

							int id = Integer.parseInt((String) view.getTag());
							insertOrUpdateComponentStyle( id, Style.COMPONENT_TEXT_COLOR, selectedColor);
						}
						else {
							// Background picks update backgroundColor first so later selection
							// changes restore the new color.
							backgroundColor = selectedColor;
							view.setBackgroundColor(selectedColor);
							int id = Integer.parseInt((String) view.getTag());
							insertOrUpdateComponentStyle( id, Style.COMPONENT_BACKGROUND_COLOR, selectedColor);
						}
						Utils.drawCircleImageViewBackgroundColor( imageViewColor, selectedColor );
					}
				})
				.setPositiveButton(R.string.ok, new ColorPickerClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
						// Pressing OK without touching the wheel stores the initial color, which
						// adds a style entry if none existed.
						if ( view instanceof TextView) {
							((TextView) view).setTextColor(selectedColor);
							int id = Integer.parseInt((String) view.getTag());
							insertOrUpdateComponentStyle( id, Style.COMPONENT_TEXT_COLOR, selectedColor);
						}
						else {
							backgroundColor = selectedColor;
							view.setBackgroundColor(selectedColor);
							int id = Integer.parseInt((String) view.getTag());
							insertOrUpdateComponentStyle( id, Style.COMPONENT_BACKGROUND_COLOR, selectedColor);
						}
						Utils.drawCircleImageViewBackgroundColor( imageViewColor, selectedColor );
					}
				})
				.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.build()
				.show();
	}
}
