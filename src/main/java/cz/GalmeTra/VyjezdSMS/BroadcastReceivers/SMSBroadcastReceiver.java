/*
 * Widget provider that also handles incoming SMS broadcasts. While the app is powered on, an
 * SMS_RECEIVED intent has its PDU bodies joined into one text and matched to the best SMS profile.
 * A match is parsed into a Call, which drives a notification and a ViewSMSActivity launch, and the
 * text is then forwarded by SMS. The fields message, senderNumber, smsProfile and call are filled
 * in onReceive and read by parseSMS, createSMSNotification and resendSMS, so those helpers depend
 * on onReceive having set them first. The widget callbacks wire the icon to MainActivity and
 * record whether any widget is shown.
 */
package cz.GalmeTra.VyjezdSMS.BroadcastReceivers;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.Constants.Constants;
import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.MainActivity;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ViewSMSActivity;
import cz.GalmeTra.VyjezdSMS.Utils.SMSProfilesUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class SMSBroadcastReceiver extends AppWidgetProvider
{
    public final static String APP_STATE_ACTION = "cz.GalmeTra.VyjezdSMS.APP_STATE_CHANGED";
    /**
     * The builder and the channel created on API 26 and up both use this ID, and they must match
     * for the notification to appear on those versions.
     */
    private final static String SMS_CHANNEL_ID = "SMSAlert";

    /**
     * Whole SMS text after joining all parts and replacing newlines with spaces; resendSMS
     * forwards this field rather than a parameter.
     */
    private String message;
    /**
     * Set only on the SMS path of onReceive; createAndroidWearNotification reads it, so it needs
     * that assignment to have happened first.
     */
    private Context context;
    private NotificationCompat.Builder mNotification;
    private NotificationManager notificationManager;
    /**
     * Overwritten for every PDU, so it holds the address from the last part processed.
     */
    private String senderNumber;
    private SMSProfiles.SMSProfile smsProfile;
    /**
     * Assigned in onReceive from parseSMS, and also directly inside parseSMS's fallback branch.
     */
    private Call call;

    public String getMessage()
    {
        return message;
    }

    public String getSenderNumber()
    {
        return senderNumber;
    }

    public SMSProfiles.SMSProfile getSmsProfile() { return smsProfile; }

    public Call getCall()
    {
        return call;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // AppWidgetProvider's onReceive dispatches widget broadcasts to onUpdate, onEnabled and
        // the other callbacks, while SMS intents fall through it to the checks below.
        super.onReceive(context, intent);

        // Check if receiver should start handling messages and app is not just installed
        if(AppSettings.isApplicationPowerOn(context) && intent.getAction() != null && intent.getAction().equals("android.provider.Telephony.SMS_RECEIVED"))
        {
            Bundle bundle = intent.getExtras();

            this.context = context;

            // Reset because the parts are appended with += below; otherwise text from an earlier
            // message handled by this instance would lead the new one.
            message = "";

            SmsMessage msg;

            if (bundle != null)
            {
                // The "pdus" extra holds one byte array per SMS part, so a long message arrives as
                // several entries whose bodies are appended in order.
                Object[] pdus = (Object[]) bundle.get("pdus");
                if (pdus != null)
                {
                    for (int i = 0; i < pdus.length; i++)
                    {
                        // Use the explicit 3GPP format where the API supports it
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                        {
                            msg = SmsMessage.createFromPdu((byte[]) pdus[i], "3gpp");
                        }
                        else
                        {
                            msg = SmsMessage.createFromPdu((byte[]) pdus[i]);
                        }

                        senderNumber = msg.getDisplayOriginatingAddress();
                        message += msg.getMessageBody();
                    }
                }

                // Remove /n from the message
                message = message.replaceAll("\\n", " ");
                // A null result means no profile matched, and then no notification, activity or
                // resend happens for this message.
                smsProfile = SMSProfilesUtils.getBestProfileForSMS(context, message, senderNumber);

                if(smsProfile != null)
                {
                    // Parse sms
                    call = parseSMS(message, smsProfile);

                    call.setBestProfileID(smsProfile.eventId);

                    // The notification is posted first so its ID can travel to the activity as
                    // ARG_NOTIFICATION_ID.
                    int notificationID = createSMSNotification(context, call);

                    Intent activityIntent = new Intent(context, ViewSMSActivity.class);
                    activityIntent.putExtra(Constants.READ_SMS, true);
                    activityIntent.putExtra(Constants.IS_FROM_RECIEVER, true);
                    activityIntent.putExtra(Constants.SENDER_NUMBER, senderNumber);
                    // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a receiver's
                    // non-activity context.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activityIntent.putExtra("MESSAGE_CALL_DATA_INTENT", call);
                    activityIntent.putExtra("MESSAGE_TEXT_DATA_INTENT", message);
                    activityIntent.putExtra("MESSAGE_PROFILE_DATA_INTENT", smsProfile);
                    activityIntent.putExtra("ARG_NOTIFICATION_ID", notificationID);
                    // The action is the current millisecond count modulo 1000, so it is one of
                    // only 1000 values (123456 ms gives "456").
                    activityIntent.setAction(String.valueOf(System.currentTimeMillis() % 1000));

                    // The activity start is only requested here; resendSMS then runs on this same
                    // thread before onReceive returns.
                    context.startActivity(activityIntent);

                    // Resend SMS
                    resendSMS(context, smsProfile);
                }
            }
        }
        else if(intent.getAction() == null || !intent.getAction().equals(AppWidgetManager.ACTION_APPWIDGET_UPDATE))
        {
            if(intent.getAction() != null)
            {
                if(intent.getAction().equals(APP_STATE_ACTION))
                {
                }
            }
        }
    }

    /**
     * Each widget gets the same click target: request code 0 with FLAG_UPDATE_CURRENT makes all
     * widgets share one PendingIntent that opens MainActivity.
     */
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        //set up the interaction for all the available widgets
        for(int appWidgetId : appWidgetIds)
        {
            //Get the widget layout
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
            //set the click on the image to call the main activity
            views.setOnClickPendingIntent(R.id.iv_main_icon, PendingIntent.getActivity(context, 0,
                    new Intent(context, MainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT));

            //Update the Widget
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    /**
     * Builds a notification with a wearable background, a fixed title and maximum priority, and
     * posts it under the caller's ID. The builder replaces the shared mNotification field.
     */
    public void createAndroidWearNotification(int notificationID)
    {
        Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_error);
        NotificationCompat.WearableExtender wearableExtender = new NotificationCompat.WearableExtender().setBackground(icon);

        mNotification = new NotificationCompat.Builder(context, "WearNotification")
                                        .setSmallIcon(R.drawable.ic_error)
                                        .setWhen(System.currentTimeMillis())
                                        .setContentTitle("Výjezd 1111")
                                        .setPriority(NotificationCompat.PRIORITY_MAX)
                                        .setAutoCancel(false)
                                        .extend(wearableExtender);

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationID, mNotification.build());
    }

    /**
     * The branch tests the field this.smsProfile rather than the parameter; onReceive passes the
     * field, so both are the same object. An internal profile parses via SMSProfilesUtils.
     * Otherwise a type 0 Call carries the receipt time and the whole text, and the field call is
     * also replaced.
     */
    protected Call parseSMS(String message, SMSProfiles.SMSProfile smsProfile)
    {
        if(smsProfile != null && this.smsProfile.internalProfile)
        {
            return SMSProfilesUtils.parseSMSUsingBestProfile(smsProfile, message);
        }
        else
        {
            call = new Call();
            // Type 0 makes createSMSNotification show the full text from getOther instead of an
            // address.
            call.setType(0);
            // Without the regex the text gives no date and time: the time of receipt stands in.
            Date received = new Date();
            // "d.M.yyyy" and "H:mm" leave the day, month and hour unpadded, so a time prints as
            // 9:05 rather than 09:05.
            call.setDate(new SimpleDateFormat("d.M.yyyy", Locale.getDefault()).format(received));
            call.setTime(new SimpleDateFormat("H:mm", Locale.getDefault()).format(received));
            call.setOther(message);

            return call;
        }
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds)
    {
        super.onDeleted(context, appWidgetIds);
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds)
    {
        super.onRestored(context, oldWidgetIds, newWidgetIds);
    }

    @Override
    public void onDisabled(Context context)
    {
        // The framework calls onDisabled when the last widget instance is removed, so the flag
        // goes false only when none remain.
        AppSettings.setWidgetDisplayed(context, false);

        super.onDisabled(context);
    }

    @Override
    public void onEnabled(Context context)
    {
        // The framework calls onEnabled when the first widget instance is placed.
        AppSettings.setWidgetDisplayed(context, true);

        super.onEnabled(context);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions)
    {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Builds a broadcast back to this receiver class carrying the given action, with request code
     * 0 and no flags.
     */
    protected PendingIntent getPendingSelfIntent(Context context, String action)
    {
        Intent intent = new Intent(context, this.getClass());
        intent.setAction(action);

        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }

    /**
     * Sends the stored text to the profile's default numbers and/or its own resend list while a
     * partial wake lock keeps the CPU running. No sent or delivery intents are given, so send
     * results are not reported back.
     */
    private void resendSMS(Context context, SMSProfiles.SMSProfile smsProfile)
    {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "ResendSMSWakeLock_TAG");

        wakeLock.acquire();

        SmsManager smsManager = SmsManager.getDefault();
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.MY_RESEND_SMS_NUMBERS_SETTINGS, Context.MODE_PRIVATE);

        // Every value in the resend-numbers preferences file is used as a destination via
        // toString; the keys are ignored.
        if(smsProfile.useDefaultNumbers)
        {
            Map<String, ?> allEntries = sharedPreferences.getAll();

            //Resend SMS to all inserted numbers - default numbers
            for(Map.Entry<String, ?> phoneNumber : allEntries.entrySet())
            {
                smsManager.sendMultipartTextMessage(phoneNumber.getValue().toString(), null, smsManager.divideMessage(message), null, null);
            }
        }
        // Runs independently of the default-number loop, so a number in both lists receives the
        // message twice.
        if(smsProfile.eventResendNumbers != null && smsProfile.eventResendNumbers.size() > 0)
        {
            //Resend messages to all user-specified numbers
            for(String resendNumber : smsProfile.eventResendNumbers)
            {
                // divideMessage splits the text into SMS-sized parts for the multipart send.
                smsManager.sendMultipartTextMessage(resendNumber, null, smsManager.divideMessage(message), null, null);
            }
        }

        wakeLock.release();
    }

    /**
     * Title and text come from the parameter call, while the extra reads the field this.call;
     * onReceive passes the field, so both match.
     */
    private int createSMSNotification(Context context, Call call)
    {
        Intent viewIntent = new Intent(context, ViewSMSActivity.class);
        viewIntent.putExtra("MESSAGE_CALL_DATA_INTENT", this.call);
        viewIntent.putExtra("MESSAGE_PROFILE_DATA_INTENT", smsProfile);
        viewIntent.putExtra(Constants.READ_SMS, false);
        // A per-millisecond action makes each viewIntent distinct under Intent.filterEquals. As a
        // result, FLAG_UPDATE_CURRENT with request code 0 does not overwrite the PendingIntent of
        // an earlier notification.
        viewIntent.setAction("ACTION: " + System.currentTimeMillis());

        PendingIntent msgReadPendingIntent = PendingIntent.getActivity(context, 0, viewIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        SharedPreferences mPrefs = context.getSharedPreferences(Constants.MAIN_SETTINGS, Context.MODE_PRIVATE);

        mNotification = new NotificationCompat.Builder(context, SMS_CHANNEL_ID).setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_error))
                .setSmallIcon(R.drawable.ic_error)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(SMSProfilesUtils.getStringFromType(call.getType()))
                .setContentText(call.getType() != 0 ? call.getAddress() : call.getOther())
                .setPriority(NotificationCompat.PRIORITY_MAX)
                .setAutoCancel(false);

        // The pattern waits 0 ms and then gives six 1000 ms vibrations separated by five 500 ms
        // pauses, 8500 ms in total. On API 26 and up, the channel's settings govern vibration
        // instead.
        if (mPrefs.getBoolean(Constants.VIBRATION_SET_SETTINGS, false))
        {
            long[] pattern = {0, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000, 500, 1000};
            mNotification.setVibrate(pattern);
        }

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel whose ID already exists does not reset it, so calling this on every
        // SMS is harmless.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            notificationManager.createNotificationChannel(new NotificationChannel(SMS_CHANNEL_ID, context.getString(R.string.sms_channel_name), NotificationManager.IMPORTANCE_HIGH));

        mNotification.setContentIntent(msgReadPendingIntent);

        //Calculate notification ID
        int notificationID = viewIntent.hashCode() % Integer.MAX_VALUE;

        // The ID is viewIntent.hashCode() modulo Integer.MAX_VALUE, which leaves a negative hash
        // negative (-7 stays -7) and maps only Integer.MAX_VALUE to 0. The same ID is returned so
        // the activity can receive it.
        notificationManager.notify(notificationID, mNotification.build());

        return notificationID;
    }
}
