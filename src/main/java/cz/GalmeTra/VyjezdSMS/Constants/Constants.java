/*
 * Shared constants for the app: indices for parts of an SMS, intent extra keys, preference keys
 * and preference file names, and timing intervals in milliseconds. TimeUnit converts the intervals
 * from seconds.
 */
package cz.GalmeTra.VyjezdSMS.Constants;

import java.util.concurrent.TimeUnit;

public class Constants
{
    //Main app tag
    public static final String TAG = "VYJEZDOVA_SMS";

    //SMS Types
    public static final int DATE = 1;
    /**
     * The part indices run consecutively from 1 to 8, and INVALID_INDEX (-1) lies outside that
     * range.
     */
    public static final int TIME = 2;
    public static final int TYPE = 3;
    public static final int SUB_TYPE = 4;
    public static final int LOCATION = 5;
    public static final int CALL_LEVEL = 6;
    public static final int OTHERS = 7;
    public static final int TECHNICS = 8;
    public static final int INVALID_INDEX = -1;

    //Intent keys
    public static final String NEW_TELEPHONE_NUMBER_DATA = "new_telephone_number";
    /**
     * Holds the same string as NEW_TELEPHONE_NUMBER_DATA, so an extra stored under either name is
     * read by both.
     */
    public static final String TEL_NUMBER_INTENT_DATA = "new_telephone_number";
    public static final String SENDER_NUMBER = "sender_number";
    public static final String NEW_KEYWORD_INTENT_DATA = "NEW_KEYWORD_INTENT_DATA";
    public static final String NEW_RESEND_TELEPHONE_NUMBER_DATA = "new_resend_telephone_number";
    public static final String REGION_NAME_INTENT_DATA = "region_name";

    //Constants for received SMS
    public static final String ANSWER_SMS = "sms_answer";
    public static final String ANSWER_SMS_SAME_TELEPHONE = "sms_answer_same_telephone";
    public static final String MAX_VOLUME_SETTINGS = "sms_max_volume";
    public static final int VOLUME_NOT_SET = -1;
    public static final String MEDIA_PLAYER_ID = "sms_to_speech";
    /**
     * Passed as an intent extra by SMSBroadcastReceiver: true for the direct activity launch,
     * false for the notification tap.
     */
    public static final String READ_SMS = "read_sms";
    public static final String IS_FROM_RECIEVER = "is_from_reciever";
    public static final String APP_POWER_ON_SETTINGS = "app_power_on";
    /**
     * Same string as READ_SMS; the two only collide when used in the same Bundle or preferences
     * file.
     */
    public static final String READ_SMS_SETTINGS = "read_sms";
    //Widget information
    public static final String WIDGET_EXISTS = "widget_exists";
    //Display SMS settings
    public static final String DISPLAY_DATE_TIME_SETTINGS = "sms_display_date_time";
    //Ringtone and vibration constants
    public static final String SOUND_SETTINGS = "sms_tone";
    public static final String SOUND_SET_SETTINGS = "sms_do_sound";
    public static final String VIBRATION_SET_SETTINGS = "sms_do_vibrate";
    //Preference file name
    public static final String MAIN_SETTINGS = "cz.GalmeTra.VyjezdSMS_preferences";
    public static final String MY_CONTACTS_SETTINGS = "contacts";
    public static final String MY_SMS_NUMBERS_SETTINGS = "sms_numbers";
    //Contacts used to resend received SMS
    public static final String MY_RESEND_CONTACTS_SETTINGS = "contacts_resend";
    /**
     * resendSMS sends the message to every value stored in this file when a profile uses default
     * numbers.
     */
    public static final String MY_RESEND_SMS_NUMBERS_SETTINGS = "resend_sms_numbers";
    //Answer for SMS from telephone number
    public static final String MY_ANSER_SMS_NUMBERS_SETTINGS = "answer_sms_numbers";

    /**
     * Two seconds, or 2000 ms.
     */
    public static final long PAUSE_AFTER_NOTIFICATION = TimeUnit.SECONDS.toMillis(2);

    /**
     * 30000 ms here, and the checking interval below is 60000 ms.
     */
    public static final long REFRESH_RECEIVING_SMS_SERVICE = TimeUnit.SECONDS.toMillis(30);
    public static final long REFRESH_CHECKING_SMS_SERVICE = TimeUnit.SECONDS.toMillis(60);

    //Broadcast background SMS service
    public static final long REFRESH_SMS_BROADCAST = TimeUnit.SECONDS.toMillis(30);
}
