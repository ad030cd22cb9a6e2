/*
 * Runs the app's settings screen: it builds the preferences from an XML resource, vets the timer
 * value, opens RingtoneActivity for the SMS tone and saves the sound it returns, and reacts to two
 * switches while the screen is resumed. Turning on reading SMS aloud starts a TextToSpeech engine.
 * That engine's asynchronous init callback turns the switch back off and shows a snackbar with a
 * store link when the engine fails or lacks Czech. Toggling the notification switch cancels the
 * app's notification and, when the switch is on, creates it again. The editor and engine fields
 * are shared between the change listener, its callbacks and the helper that flips the switch.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Fragments;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.snackbar.Snackbar;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.RingtoneActivity;
import cz.GalmeTra.VyjezdSMS.VyjezdovaSMSApplication;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Replaced on every preference change event; setCheckedPreferences writes through it, so that
     * helper needs a change event to have happened first or it meets a null editor.
     */
    SharedPreferences.Editor editor;
    /**
     * Engine from the latest read_sms change; an older one is shut down before it is replaced, and
     * the last one is shut down when the fragment is destroyed.
     */
    TextToSpeech ttsPlayer;
    /**
     * Accepts one or two digits, a colon, then one tens digit from 0 to 5 and an optional second
     * digit: "5:30", "12:7" and "0:0" pass, while "1:60", "123:00" and "12:" fail.
     */
    public static final String MATCH_STOPWATCH_TIME_REGEXP = "^[0-9][0-9]?:[0-5][0-9]?$";

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        addPreferencesFromResource(R.xml.settings_activity);

        // Returning false rejects the edit, so the stored timer value stays as it was and only the
        // toast is shown; the new value is cast to String, so this expects a text preference.
        getPreferenceScreen().findPreference("SP_KEY_TIMER_VALUE").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener()
        {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue)
            {
                if(!validateTimerValue(((String)newValue)))
                {
                    Toast.makeText(getActivity(), R.string.label_invalid_stopwatch_value, Toast.LENGTH_LONG).show();
                    return false;
                }

                return true;
            }
        });

        findPreference("sms_tone").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
        {
            @Override
            public boolean onPreferenceClick(Preference preference)
            {
                Intent intent = new Intent(getActivity(), RingtoneActivity.class);
                // The request code must match the check in onActivityResult, or the chosen sound
                // is ignored.
                startActivityForResult(intent, RingtoneActivity.RINGTONE_ACTIVITY_REQUEST_CODE);
                return true;
            }
        });
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The listener is registered only between onResume and onPause, so preference changes made
        // while the fragment is paused never reach onSharedPreferenceChanged.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Null if the read_sms switch was never toggled while this fragment was resumed.
        if (ttsPlayer != null)
            ttsPlayer.shutdown();
    }

    /**
     * Only the exact LANG_COUNTRY_AVAILABLE result for cs-CZ counts; any other code from
     * isLanguageAvailable gives false.
     */
    public boolean czechSpeakExists(TextToSpeech speech)
    {
        if (speech.isLanguageAvailable(new Locale("cs", "CZ")) == TextToSpeech.LANG_COUNTRY_AVAILABLE)
            return true;
        return false;
    }

    @Override
    public void onSharedPreferenceChanged(final SharedPreferences sharedPref, final String key)
    {
        editor = sharedPref.edit();
            // Keys are compared ignoring case; for any other key nothing is put into the editor
            // before it is applied.
            if(key.equalsIgnoreCase("read_sms"))
            {
                // Whether Czech is available can only be checked after the engine initialises,
                // which happens asynchronously in onInit. The previous engine is let go first.
                if (ttsPlayer != null)
                    ttsPlayer.shutdown();
                ttsPlayer = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener()
                {
                    @Override
                    public void onInit(int status)
                    {
                        // The callback rereads the switch, so if it is off by the time the engine
                        // finishes initialising, nothing is done.
                        if (sharedPref.getBoolean(key, false))
                        {
                            // A successful init leads to the Czech check; ERROR leads to the
                            // branch below, which unchecks the switch and shows the generic
                            // read_sms_error message.
                            if (status != TextToSpeech.ERROR)
                            {
                                if(czechSpeakExists(ttsPlayer))
                                {
                                    setCheckedPreferences(key, true);
                                    editor.putBoolean(key,true);
                                }
                                else
                                {
                                    setCheckedPreferences(key, false);
                                    editor.putBoolean(key,false);
                                    Snackbar snackBar = Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),getString(R.string.read_sms_error_cz).toUpperCase(),
                                            Snackbar.LENGTH_LONG);
                                    snackBar.setAction(R.string.install_swox_action, new View.OnClickListener()
                                    {
                                        @Override
                                        public void onClick(View view)
                                        {
                                            try
                                            {
                                                // The market: scheme needs a store app; if no app
                                                // handles it, ActivityNotFoundException is caught
                                                // and the same page is opened over https instead.
                                                Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=es.codefactory.vocalizertts"));
                                                startActivity(marketIntent);
                                            } catch (ActivityNotFoundException e)
                                            {
                                                Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=es.codefactory.vocalizertts"));
                                                startActivity(webIntent);
                                            }

                                        }
                                    });
                                    snackBar.show();
                                }

                            }
                            else
                            {
                                setCheckedPreferences(key, false);
                                editor.putBoolean(key,false);
                                Snackbar snackBar = Snackbar.make(getActivity().getWindow().getDecorView().findViewById(android.R.id.content),getString(R.string.read_sms_error).toUpperCase(),
                                        Snackbar.LENGTH_LONG);
                                snackBar.setAction(R.string.install_swox_action, new View.OnClickListener()
                                {
                                    @Override
                                    public void onClick(View view)
                                    {
                                        try
                                        {
                                            Intent marketIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=es.codefactory.vocalizertts"));
                                            startActivity(marketIntent);
                                        } catch (ActivityNotFoundException e)
                                        {
                                            Intent webIntent = new Intent(Intent.ACTION_VIEW,Uri.parse("https://play.google.com/store/apps/details?id=es.codefactory.vocalizertts"));
                                            startActivity(webIntent);
                                        }
                                    }
                                });
                                snackBar.show();
                            }
                        }
                    }
                });

                // From Lollipop (API 21) the four-argument speak with an utterance id is used, and
                // older versions use the three-argument form; both queue an empty string with
                // QUEUE_FLUSH.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    ttsPlayer.speak("", TextToSpeech.QUEUE_FLUSH, null, "sms_to_speech");
                }
                else
                {
                    ttsPlayer.speak("", TextToSpeech.QUEUE_FLUSH, null);
                }
            }
            else if(key.equalsIgnoreCase("display_notif_settings"))
            {
                ((VyjezdovaSMSApplication)getActivity().getApplication()).cancelPreviousNotifications();

                if(sharedPref.getBoolean(key, false))
                {
                    ((VyjezdovaSMSApplication)getActivity().getApplication()).createNotification();
                }
            }

        // Applies whatever this call put into the editor; the TTS init callback runs later and
        // writes through the same editor field.
        editor.apply();
    }

    /**
     * find() acts as a full match because the pattern is anchored with ^ and $; CASE_INSENSITIVE
     * changes nothing for digits and a colon, and the pattern is compiled again on every call.
     */
    public boolean validateTimerValue(String stopwatchValue)
    {
        Pattern pattern = Pattern.compile(MATCH_STOPWATCH_TIME_REGEXP, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(stopwatchValue);
        return matcher.find();
    }

    /**
     * The read_sms switch is updated whatever key is passed, while the boolean goes under the
     * given key; the callers here always pass read_sms.
     */
    public void setCheckedPreferences(String key, boolean isChecked)
    {
        SwitchPreferenceCompat readSMSPrefs = (SwitchPreferenceCompat) findPreference("read_sms");
        readSMSPrefs.setChecked(isChecked);
        editor.putBoolean(key, isChecked);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Both conditions must hold; a matching request code with null data goes to super, and
        // resultCode is not checked.
        if(requestCode == RingtoneActivity.RINGTONE_ACTIVITY_REQUEST_CODE && data != null)
        {
            String selectedSound = data.getStringExtra("SELECTED_SOUND_INTENT");

            if(selectedSound != null)
            {
                // A null extra leaves the stored ringtone unchanged.
                AppSettings.setRingtone(getActivity(), selectedSound);
            }
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
