/*
 * Static accessors that read and write the app's settings and stored phone numbers in private
 * SharedPreferences files; the class itself holds no state. Most values live in one main
 * preferences file, and each getter supplies its own default when the key is absent. Setters use
 * apply(), so the in-memory value changes at once and the disk write follows later. Phone numbers
 * are kept in separate files: one per entry of R.array.regions, plus sms_numbers, contacts and
 * answer_sms_numbers. hasAddedSMSNumbers and isFireCallNumber scan the first three groups.
 */
package cz.GalmeTra.VyjezdSMS;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.PhoneNumberUtils;

import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AppSettings {

	/**
	 * isFirstStart defaults to true, so a fresh install reports a first start until
	 * setFirstStart(false) is called.
	 */
	private static final String SP_KEY_FIRST_START = "SP_KEY_FIRST_START";
	/**
	 * Stored as a string and converted with Integer.parseInt in getRingingToneLength.
	 */
	private static final String SP_KEY_TONE_LENGTH = "tone_length";
    /**
     * Holds the id of the ongoing notification; 0 means no id is stored.
     */
    private static final String SP_KEY_APP_RUNNING = "SP_KEY_APP_RUNNING";

    /**
     * Flag read by isDisplayNotifSettingsSet; the application posts its ongoing notification only
     * when it is true.
     */
    public static final String SP_KEY_APP_RUNNING_SETTINGS = "display_notif_settings";
    public static final String SP_KEY_POSITIVE_ANSWER = "sms_answer_positive";
    public static final String SP_KEY_NEGATIVE_ANSWER = "sms_answer_negative";
    private static final String SP_KEY_TIMER_SET = "SP_KEY_TIMER_SET";
    public static final String SP_KEY_TIMER_VALUE = "SP_KEY_TIMER_VALUE";

	public static boolean isMaxVolumePreferenceSet(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("sms_max_volume", false);
	}

    public static boolean isDisplayTimerSet(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(SP_KEY_TIMER_SET, false);
	}

    public static String getPositiveAnswerText(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getString(SP_KEY_POSITIVE_ANSWER, context.getString(R.string.answer_positive));
	}

    public static String getNegativeAnswerText(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getString(SP_KEY_NEGATIVE_ANSWER, context.getString(R.string.answer_negative));
	}

    public static String getTimerValue(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getString(SP_KEY_TIMER_VALUE, "00:00");
	}

	public static boolean isDisplayNotifSettingsSet(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean(SP_KEY_APP_RUNNING_SETTINGS, false);
	}

    public static int getAppRunning(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		// Returns the notification id saved by setAppRunning, or 0 when none was stored or it was
		// reset after cancelling.
		return sharedPreferences.getInt(SP_KEY_APP_RUNNING, 0);
	}

    public static void setTimerValue(Context context, String timerValue){
        context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE).edit().putString(SP_KEY_TIMER_VALUE, timerValue).apply();
    }

    public static void setAppRunning(Context context, int appRunningId){
        context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE).edit().putInt(SP_KEY_APP_RUNNING, appRunningId).apply();
    }

    public static boolean isFirstStart(Context context){
        SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(SP_KEY_FIRST_START, true);
    }

    public static void setFirstStart(Context context, boolean isFirstStart){
        context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE).edit().putBoolean(SP_KEY_FIRST_START, isFirstStart).apply();
    }

	public static void setRingtone(Context context, String ringtone){
		context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE)
				.edit()
				.putString("sms_tone", ringtone.toString())
				.apply();
	}

	public static void addAnswerNumber(Context context, String phone) {
		// The number is both key and value, so adding the same string twice keeps one entry, and
		// removeAnswerNumber deletes it by that same key. Matching here is by exact string, not by
		// PhoneNumberUtils.
		context.getSharedPreferences("answer_sms_numbers", Context.MODE_PRIVATE)
				.edit()
				.putString(phone, phone)
				.apply();
	}

	public static void removeAnswerNumber(Context context, String phone) {
		context.getSharedPreferences("answer_sms_numbers", Context.MODE_PRIVATE)
				.edit()
				.remove(phone)
				.apply();
	}

	public static String getRingtone(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		// With no stored choice, the default is the URI that RingtoneItem.resIdToUri builds for
		// the bundled raw resource siren2.
		return sharedPreferences.getString("sms_tone", RingtoneItem.resIdToUri(context, R.raw.siren2).toString());
	}

	public static int getRingingToneLength(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		// A missing key gives 0. A stored string that is not a decimal integer makes
		// Integer.parseInt throw NumberFormatException.
		return Integer.parseInt(sharedPreferences.getString(SP_KEY_TONE_LENGTH, "0"));
	}

	public static boolean isSoundSet(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		// Reads the same sms_do_sound key and default as isVolumeOn, so the two always agree.
		return sharedPreferences.getBoolean("sms_do_sound", true);
	}

	public static boolean isAnswerSMSEnabled(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("sms_answer", false);
	}

	public static boolean isAnswerSMSSameNumberEnabled(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("sms_answer_same_telephone", false);
	}

	public static String getGeoCodingUrl(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getString("geocoding_url", "https://maps.googleapis.com/maps/api/geocode/json");
	}

	public static boolean isApplicationPowerOn(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("app_power_on", true);
	}

	public static void setApplicationPowerOn(Context context, boolean isAppPowerOn) {
		context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("app_power_on", isAppPowerOn)
				.apply();
	}

	public static void setVolume(Context context, boolean isSoundOn) {
		context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("sms_do_sound", isSoundOn)
				.apply();
	}

	public static boolean isVolumeOn(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("sms_do_sound", true);
	}

	/**
	 * Reads the current value and writes its negation. With nothing stored, the default true means
	 * the first toggle turns sound off.
	 */
	public static void toogleVolumeOnOff(Context context) {
		setVolume(context, !isVolumeOn(context));
	}

	public static void toogleAppPowerOnOff(Context context) {
		// Same pattern for app_power_on: the default true means the first toggle stores false.
		setApplicationPowerOn(context, !isApplicationPowerOn(context));
	}

	public static boolean isWidgetDisplayed(Context context) {
		SharedPreferences sharedPreferences = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
		return sharedPreferences.getBoolean("widget_exists", false);
	}

	public static void setWidgetDisplayed(Context context, boolean isWidgetExists) {
		context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE)
				.edit()
				.putBoolean("widget_exists", isWidgetExists)
				.apply();
	}

	public static boolean hasAddedSMSNumbers(Context context) {
		// Returns true as soon as any region file, then sms_numbers, then contacts holds at least
		// one entry; answer_sms_numbers is not consulted. Each name from R.array.regions is used
		// directly as a preferences file name.
		List<String> regionList = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.regions)));
		for (String region : regionList) {
			boolean hasEntries = context.getSharedPreferences(region, Context.MODE_PRIVATE).getAll().entrySet().size() > 0;
			if (hasEntries) {
				return true;
			}
		}

		boolean hasSmsNumbers = context.getSharedPreferences("sms_numbers", Context.MODE_PRIVATE).getAll().entrySet().size() > 0;
		if (hasSmsNumbers) {
			return true;
		}

		boolean hasContacts = context.getSharedPreferences("contacts", Context.MODE_PRIVATE).getAll().entrySet().size() > 0;
		return hasContacts;
	}

    public static boolean isEqualsPhoneNumbers(Context mContext, String phone1, String phone2) {
        // Delegates to PhoneNumberUtils.compare, so numbers can match despite differing formatting
        // rather than needing identical strings.
        return PhoneNumberUtils.compare(mContext, phone1, phone2);
    }

    /**
     * Check if the phone number is fire call.
     */
    public static boolean isFireCallNumber(Context context, String number) {
        // Compares against the stored values, not the keys. It checks every region file, then
        // sms_numbers, then contacts, and returns on the first match; it returns false only after
        // all three groups are exhausted.
        List<String> regionList = new ArrayList<>(Arrays.asList(context.getResources().getStringArray(R.array.regions)));
        for (String region : regionList) {
            Map<String, ?> map = context.getSharedPreferences(region, Context.MODE_PRIVATE).getAll();
            for (Entry<String, ?> entry : map.entrySet()) {
                // toString() turns each stored value, whatever its preference type, into text
                // before comparing.
                if (AppSettings.isEqualsPhoneNumbers(context, number, entry.getValue().toString())) {
                    return true;
                }
            }
        }

        Map<String, ?> map = context.getSharedPreferences("sms_numbers", Context.MODE_PRIVATE).getAll();
        for (Entry<String, ?> entry : map.entrySet()) {
            boolean exists = AppSettings.isEqualsPhoneNumbers(context, number, entry.getValue().toString());
            if (exists) {
                return true;
            }
        }

        Map<String, ?> allContacts = context.getSharedPreferences("contacts", Context.MODE_PRIVATE).getAll();
        for (Entry<String, ?> entry : allContacts.entrySet()) {
            if (AppSettings.isEqualsPhoneNumbers(context, number, entry.getValue().toString())) {
                return true;
            }
        }

        return false;
    }
}
