/*
 * Shows an incoming SMS, already parsed into a Call, on a full-screen view whose text and colours
 * come from the SMS profile. When the receiver launches it fresh, it also rings, builds a Samsung
 * rich notification and stores the call in the local database. State comes from the intent extras,
 * or from the saved instance bundle after recreation. The firstRun flag stops the ringing, the
 * notification and the insert from repeating. Ringing runs as a chain of Handler callbacks that
 * replays the tone and then hands over to ReadSMSPlayer for the read-out; stopRingtone and
 * stopSpeaking cancel that chain and restore the volumes. Optional extras are a countdown timer,
 * answer buttons that send SMS replies and record the answer, and a geocoding request whose result
 * opens navigation.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Activities;

import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import com.android.volley.VolleyError;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.samsung.android.sdk.richnotification.SrnImageAsset;
import com.samsung.android.sdk.richnotification.SrnRichNotification;
import com.samsung.android.sdk.richnotification.SrnRichNotificationManager;
import com.samsung.android.sdk.richnotification.templates.SrnStandardTemplate;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;
import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles.SMSProfile;
import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles.SMSProfile.Style;
import cz.GalmeTra.VyjezdSMS.Network.GeoCodingAPI.Listener.GeoCodingResponseListener;
import cz.GalmeTra.VyjezdSMS.Network.GeoCodingAPI.Request.GeoCodingRequest;
import cz.GalmeTra.VyjezdSMS.Network.GeoCodingAPI.Response.GeoCodingResponse;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.ReadSMSPlayer;
import cz.GalmeTra.VyjezdSMS.Services.Database.DatabaseHelper;
import cz.GalmeTra.VyjezdSMS.Utils.AnimatorHelper;
import cz.GalmeTra.VyjezdSMS.Utils.SMSProfilesUtils;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class ViewSMSActivity extends BaseActivity implements GeoCodingResponseListener.GeoCodingResponseReceiver {

    public static final String TAG = "View SMS Activity";
    public static final int MAX_VOLUME = 1;
    public static final String MESSAGE_CALL_DATA_INTENT = "MESSAGE_CALL_DATA_INTENT";
    public static final String MESSAGE_PROFILE_DATA_INTENT = "MESSAGE_PROFILE_DATA_INTENT";
    public static final String MESSAGE_TEXT_DATA_INTENT = "MESSAGE_TEXT_DATA_INTENT";
    public static final String ARG_NOTIFICATION_ID = "ARG_NOTIFICATION_ID";
    public static final String FIRST_RUN_DATA_INTENT = "ARGS_FIRST_RUN";
    /**
     * Built in playRingtone from the profile sound, the default sound or the bundled siren. It is
     * replayed by ringingHandler callbacks.
     */
    private Ringtone ringtonePlayer;
    /**
     * Ring and media stream levels read in onCreate before playRingtone may raise them. They are
     * passed to ReadSMSPlayer so the old levels can be put back.
     */
    private int ringtoneVolumeLevel;
    private int mediaVolumeLevel;
    /**
     * Duration in milliseconds of one play of the tone, measured with a throwaway MediaPlayer. It
     * is the replay period of the ringing loop.
     */
    private long ringtoneLength;
    private RelativeLayout backgroundActivity;
    private TextView date;
    private TextView eventView;
    private TextView eventDetails;
    private TextView location;
    private TextView description;
    private boolean readSMS;
    private Call call;
    /**
     * True only when the launching intent sets "is_from_reciever". Ringing, timer, answer buttons,
     * rich notification and database insert all depend on it.
     */
    private boolean isStartedFromReceiver;
    private String senderNumber;
    private SMSProfile smsProfile;
    /**
     * Row id of the call inserted in this session. It stays null when nothing was inserted, and
     * saveAnswerToDatabase then does nothing.
     */
    private Long lastInsertedId = null;
    /**
     * True when the activity was relaunched from the recent-apps list. This keeps a reopened alert
     * from ringing or being stored again.
     */
    private boolean isOpenedFromHistory;
    private Handler ringingHandler;
    private int numberOfSoundPlay;
    /**
     * Total ringing time in milliseconds, from the ringing-length setting in seconds.
     */
    private long ringingLength;
    /**
     * Milliseconds left over when ringingLength is not a whole number of tone plays. It is added
     * to the delay before the final stop.
     */
    private long lastSoundPlayDuration;
    private double increasingVolumeValueMusic = 0;
    private int increasingVolumeValueRing = 6;
    private Handler timeHandler;
    private TextView timer;
    /**
     * Countdown in milliseconds. It keeps decreasing past zero, and the timer then shows a minus
     * sign.
     */
    private long remainingTime;
    /**
     * Id of the system notification to cancel in stopRingtone. It stays -1 when no id came with
     * the intent.
     */
    private int notificationID = -1;
    private MediaPlayer player = null;
    private String smsText;
    private ReadSMSPlayer readSMSPlayer = null;
    private FloatingActionButton ivStopSound;
    /**
     * Set to false in onStart's rich-notification branch. The value is saved and restored, so
     * after recreation the ringing, the notification and the insert are skipped.
     */
    private boolean firstRun = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_sms_activity);
        // These window flags let the alert appear over the lock screen, dismiss the keyguard and
        // turn the screen on.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON, WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();

        // A saved bundle wins over the intent extras. After a rotation or a process restart, the
        // original call, profile and firstRun value are used again.
        if (savedInstanceState !=null){
            firstRun = savedInstanceState.getBoolean(FIRST_RUN_DATA_INTENT);
            call = savedInstanceState.getParcelable(MESSAGE_CALL_DATA_INTENT);
            smsProfile = savedInstanceState.getParcelable(MESSAGE_PROFILE_DATA_INTENT);
            readSMS = savedInstanceState.getBoolean("read_sms", false);
            isStartedFromReceiver = savedInstanceState.getBoolean("is_from_reciever", false);
            senderNumber = savedInstanceState.getString("sender_number");
            notificationID = savedInstanceState.getInt(ARG_NOTIFICATION_ID);
            smsText = savedInstanceState.getString(MESSAGE_TEXT_DATA_INTENT,"");
            // The key is present only when onSaveInstanceState had a non-null id, so a call that
            // was never stored stays null.
            if (savedInstanceState.containsKey("last_inserted_id")) lastInsertedId = savedInstanceState.getLong("last_inserted_id");
        } else {
            if (bundle != null) {

                call = (Call) bundle.get(MESSAGE_CALL_DATA_INTENT);
                smsProfile = (SMSProfile) bundle.get(MESSAGE_PROFILE_DATA_INTENT);
                // Without a passed profile, the call's best profile id is looked up.
                // getProfileFromDB returns null when no row matches, and the screen then runs with
                // default colours and sound. A bundle without a call fails here.
                if (smsProfile == null) smsProfile = getProfileFromDB(call.getBestProfileID());
                readSMS = bundle.getBoolean("read_sms", false);
                isStartedFromReceiver = bundle.getBoolean("is_from_reciever", false);
                senderNumber = bundle.getString("sender_number");
                notificationID = bundle.getInt(ARG_NOTIFICATION_ID);
                smsText = bundle.getString(MESSAGE_TEXT_DATA_INTENT,"");
            }
        }
        // An empty string means the profile does not ask for address lookup, so no request is
        // sent. The answer arrives in responseGeoCodingReceived or responseGeoCodingFailed.
        String geoLocation = findAddressInString();
        if (geoLocation != null && !geoLocation.isEmpty()) {
            GeoCodingRequest geoCodingRequest = new GeoCodingRequest(geoLocation, new GeoCodingResponseListener(this));
            sendRequest(geoCodingRequest);
        }

        //check if activity started from history
        final int flags = getIntent().getFlags();
        isOpenedFromHistory = (flags & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;

        // The stop-sound button is needed only when the ringing-length setting is -1, which means
        // the tone loops until stopped. Finite ringing stops by itself.
        if (AppSettings.getRingingToneLength(this) == -1 && isStartedFromReceiver && !isOpenedFromHistory && firstRun) {
            ViewStub stub = findViewById(R.id.vs_stop_sound);
            if (stub != null) {
                // After inflation the stub is replaced by its layout, which is then found by its
                // own id.
                stub.inflate();
            }
            ivStopSound = findViewById(R.id.layout_stop_sound);

            ivStopSound.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ivStopSound.setImageResource(R.drawable.ic_volume_off);
                    // This cancels every pending ringing callback. When the loop is stopped this
                    // way, no read-out follows.
                    stopRingtone();
                }
            });

        }

        setActivityView();
        setActivityTheme();

        //saving current volume levels
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        ringtoneVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_RING);
        mediaVolumeLevel = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        if (isStartedFromReceiver && !isOpenedFromHistory && firstRun) playRingtone();

        final LinearLayout answerButtons = findViewById(R.id.answer_buttons);

        // The answer buttons show only for a fresh alert from the receiver. Opening from history
        // would otherwise allow a second reply.
        if (AppSettings.isAnswerSMSEnabled(this) && isStartedFromReceiver && !isOpenedFromHistory) {
            if (answerButtons != null)
                answerButtons.setVisibility(View.VISIBLE);
        }

        AppCompatButton ivPositiveAnswer = this.findViewById(R.id.positive_answer);
        if (ivPositiveAnswer != null)
            ivPositiveAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The reply goes out before the answer is recorded. The recording needs
                    // lastInsertedId, so in sessions where nothing was inserted it has no effect.
                    sendSMSAnswer(true);
                    saveAnswerToDatabase(true);
                    stopRingtone();
                    if (answerButtons != null)
                        answerButtons.setVisibility(View.GONE);
                    if (ivStopSound !=null)
                        ivStopSound.setImageResource(R.drawable.ic_volume_off);
                }
            });

        AppCompatButton ivNegativeAnswer = this.findViewById(R.id.negative_answer);
        if (ivNegativeAnswer != null)
            ivNegativeAnswer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSMSAnswer(false);
                    saveAnswerToDatabase(false);
                    stopRingtone();
                    // Unlike the positive reply, the negative reply also stops the text-to-speech
                    // read-out and restores the volumes.
                    stopSpeaking();
                    if (answerButtons != null) answerButtons.setVisibility(View.GONE);
                    if (ivStopSound !=null)
                        ivStopSound.setImageResource(R.drawable.ic_volume_off);
                }
            });

        if (AppSettings.isDisplayTimerSet(this) && isStartedFromReceiver && !isOpenedFromHistory) {

            timeHandler = new Handler();

            ViewStub stub = findViewById(R.id.vs_timer);
            if (stub != null) {
                stub.inflate();
            }
            timer = findViewById(R.id.tv_timer);
            if (timer !=null){

                // The timer layout can slide in only after its width is measured. The listener
                // removes itself first, so the animation runs once.
                ViewTreeObserver timerObserver = timer.getViewTreeObserver();
                if (timerObserver.isAlive())
                    timerObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                                timer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            } else {
                                timer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            }
                            // The layout is moved from its measured width to 0, so it slides in
                            // from the side.
                            AnimatorHelper.animateViewTransitionX(findViewById(R.id.layout_timer), findViewById(R.id.layout_timer).getMeasuredWidth(),0,false);
                        }
                    });

                String timerValueString = AppSettings.getTimerValue(this);

                // The setting is read as "minutes:seconds" or as plain minutes. For example "5:30"
                // gives 5×60000 + 30×1000 = 330000 ms, and "7" gives 420000 ms. A non-numeric part
                // makes parseInt throw.
                String[] timerUnits = timerValueString.split(":");

                Date timerValue = new Date();

                if (timerUnits.length ==2) {
                    timerValue.setTime(
                            (TimeUnit.MINUTES.toMillis(Integer.parseInt(timerUnits[0])) +
                                    TimeUnit.SECONDS.toMillis(Integer.parseInt(timerUnits[1]))
                            )
                    );
                } else
                    timerValue.setTime(
                        TimeUnit.MINUTES.toMillis(Integer.parseInt(timerUnits[0]))
                    );

                remainingTime = timerValue.getTime();

                // The first value is shown at once. With 330000 ms: 5 whole minutes, and 330000 %
                // 60000 = 30000 ms is 30 seconds, shown as "05:30".
                timer.setText(String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(remainingTime),
                        TimeUnit.MILLISECONDS.toSeconds(remainingTime % TimeUnit.MINUTES.toMillis(1))));

                // The tick reposts itself every second and never stops by itself. onDestroy
                // removes it through timeHandler.removeCallbacksAndMessages.
                timeHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        remainingTime = remainingTime - TimeUnit.SECONDS.toMillis(1);
                        // The absolute value is formatted, with a sign added. At -5000 ms this
                        // shows "-00:05" in red.
                        timer.setText(String.format(Locale.getDefault(), "%s%02d:%02d",
                                remainingTime < 0L ? "-" : "",
                                TimeUnit.MILLISECONDS.toMinutes(Math.abs(remainingTime)),
                                TimeUnit.MILLISECONDS.toSeconds(Math.abs(remainingTime) %
                                        TimeUnit.MINUTES.toMillis(1))
                        ));
                        timer.setTextColor(remainingTime < 0L ? Color.RED : Color.WHITE);
                        timeHandler.postDelayed(this, TimeUnit.SECONDS.toMillis(1));
                        Log.i(TAG, "run: TIME" + remainingTime);
                        // Below 20 seconds, negative values included, each tick starts the blink
                        // animation again.
                        if (remainingTime < TimeUnit.SECONDS.toMillis(20)){
                            AnimatorHelper.animateViewBlinking(timer);
                        }
                    }
                }, TimeUnit.SECONDS.toMillis(1));

            }

        }

        // The notification is only built here. onStart starts the manager and posts it.
        if (isStartedFromReceiver && !isOpenedFromHistory && firstRun && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            createRichNotification(call, smsProfile, notificationID);

        // The returned id is kept so the answer buttons can update this row.
        if (isStartedFromReceiver && !isOpenedFromHistory && firstRun)
            lastInsertedId = saveCallToDatabase(call);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // Save UI state changes to the savedInstanceState.
        // This bundle will be passed to onCreate if the process is
        // killed and restarted.
        super.onSaveInstanceState(savedInstanceState);
        // These keys match the ones read back in onCreate, so a restored activity behaves like the
        // first launch with the same data.
        savedInstanceState.putBoolean(FIRST_RUN_DATA_INTENT,firstRun);
        savedInstanceState.putParcelable(MESSAGE_CALL_DATA_INTENT,call);
        savedInstanceState.putParcelable(MESSAGE_PROFILE_DATA_INTENT,smsProfile);
        savedInstanceState.putBoolean("read_sms",readSMS);
        savedInstanceState.putBoolean("is_from_reciever",isStartedFromReceiver);
        savedInstanceState.putString("sender_number",senderNumber);
        savedInstanceState.putInt(ARG_NOTIFICATION_ID, notificationID);
        savedInstanceState.putString(MESSAGE_TEXT_DATA_INTENT,smsText);
        // A missing key stands for a null id. onCreate checks containsKey before reading it.
        if (lastInsertedId != null) savedInstanceState.putLong("last_inserted_id", lastInsertedId);

    }

    @Override
    protected void onStart() {
        super.onStart();
        // A null manager means no notification was built, for example on API levels below KitKat
        // or when the launch was not fresh.
        if (isStartedFromReceiver && !isOpenedFromHistory && firstRun && mRichNotificationManager != null){
            try {
                mRichNotificationManager.start();
                mRichNotificationManager.notify(mRichNotification);
            } catch (NoSuchMethodError e){
            } finally {
                // This runs whether or not notify succeeded, so a later onStart or a recreation
                // does not post the notification again.
                firstRun = false;
            }
        }
    }

    @Override
    protected void onStop() {
        // Because onStart clears firstRun whenever the manager exists, this stop runs only in
        // cases where onStart did not take its branch. onDestroy stops the manager in every case.
        if (isStartedFromReceiver && !isOpenedFromHistory && firstRun){
            try {
                if (mRichNotificationManager !=null)
                    mRichNotificationManager.stop();
            } catch (NoSuchMethodError e){
            }
        }
        super.onStop();
    }

    private SrnRichNotificationManager mRichNotificationManager;
    SrnRichNotification mRichNotification;

    /**
     * Builds a full-screen rich notification from the call and its profile. Nothing is set when
     * call is null. Without a profile (event null) it has the launcher icon and no background.
     */
    private void createRichNotification(Call call, SMSProfile event, int notificationID) {
        // Both objects are created even when call is null. The manager is then non-null, so
        // onStart still starts it and sends the empty notification.
        mRichNotificationManager = new SrnRichNotificationManager(this);
        mRichNotification = new SrnRichNotification(this);

        if (call != null) {

            String notificationTitle = SMSProfilesUtils.getStringFromType(call.getType());

            String readout = "Výjezd";

            mRichNotification.setReadout(readout, notificationTitle);
            mRichNotification.setTitle(notificationTitle);
            mRichNotification.setAlertType(SrnRichNotification.AlertType.SOUND_AND_VIBRATION, SrnRichNotification.PopupType.NORMAL);
            Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            // With no profile, or an empty image name, the path points at the files directory
            // itself. isFile is then false and the launcher icon is kept.
            String imageLocation = String.format("%s/%s", getFilesDir(), event != null ? event.eventImage : "");
            try {
                File imgFile = new File(imageLocation);
                if (imgFile.isFile() && imgFile.exists()) {
                    icon = BitmapFactory.decodeFile(imageLocation);
                }
            } catch (Exception e) {
                // The launcher icon stays when there is no image file or reading it throws.
                icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher);
            }

            SrnImageAsset asset = new SrnImageAsset(this, "app_icon", icon);
            mRichNotification.setIcon(asset);

            SrnStandardTemplate template = new SrnStandardTemplate(SrnStandardTemplate.HeaderSizeType.FULL_SCREEN);
            // Masking with 0xfefefe drops the alpha byte and the lowest bit of each channel, so
            // the shift halves each RGB channel without bits crossing between channels. For
            // example, 0xFF8040 becomes 0xFE8040 and then 0x7F4020.
            if (event != null) template.setBackgroundColor((Color.parseColor(event.eventColor) & 0xfefefe) >> 1);
            // Type 0 carries only free text, so just "other" goes into the body. Other types get
            // the subtype as a centred subheader and the bold address above the rest.
            if (call.getType() != 0) {
                String subType = String.format("<b style=\"text-align: center\">%s</b>", call.getSubType());
                template.setSubHeader(subType);

                String body = String.format("<b>%s</b>\n%s", call.getAddress(), call.getOther());
                template.setBody(body);
            } else {
                String body = String.format("%s", call.getOther());
                template.setBody(body);
            }
            mRichNotification.setPrimaryTemplate(template);
        }
    }

    private SMSProfile getProfileFromDB(long profileID) {

        SMSProfile profile;
        DatabaseHelper instance = DatabaseHelper.getInstance(this);
        SQLiteDatabase readableDatabase = instance.getReadableDatabase();
        // The id is passed as a bound argument and matched against _id. The loop body returns on
        // the first row.
        Cursor profilesCursor = readableDatabase.query("profile", null, "_id=?", new String[]{String.valueOf(profileID)}, null, null, null);
        while (profilesCursor.moveToNext()) {
            profile = new SMSProfile(
                    profilesCursor.getInt(profilesCursor.getColumnIndexOrThrow("_id")),
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("name")),
                    profilesCursor.getInt(profilesCursor.getColumnIndexOrThrow("event_internal")) == 1,
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("event_image")),
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("event_sound")),
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("event_color")),
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("event_numbers")),
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("event_resend_numbers")),
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("styles")),
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("keywords")),
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("separator")),
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("event_regexp")),
                    profilesCursor.getString(profilesCursor.getColumnIndexOrThrow("event_info_order")),
                    profilesCursor.getInt(profilesCursor.getColumnIndexOrThrow("find_event_address")) == 1,
                    profilesCursor.getInt(profilesCursor.getColumnIndexOrThrow("event_use_default_numbers")) == 1);
            // The cursor is closed before the early return, and also after the loop when there are
            // no rows.
            profilesCursor.close();
            return profile;
        }
        profilesCursor.close();
        return null;
    }

    private Long saveCallToDatabase(Call currentCall) {
        DatabaseHelper instance = DatabaseHelper.getInstance(this);
        SQLiteDatabase writableDatabase = instance.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("date", currentCall.getDate());
        contentValues.put("time", currentCall.getTime());
        contentValues.put("type", currentCall.getType());
        contentValues.put("sub_type", currentCall.getSubType());
        contentValues.put("address", currentCall.getAddress());
        contentValues.put("other", currentCall.getOther());
        contentValues.put("best_profile_id", currentCall.getBestProfileID());
        // Every new call starts with answer 0. saveAnswerToDatabase later writes 1 or 0 when a
        // reply is sent.
        contentValues.put("answer", 0);
        // SQLiteDatabase.insert returns -1 when the insert fails, and that value is returned as
        // the id.
        final Long insertedId = writableDatabase.insert("calls", " null ", contentValues);

        Handler handler = new Handler();

        // The profile links are posted to the main thread's queue, so they are written after
        // onCreate has finished.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Profiles are matched against the raw SMS text and sender number again, so one
                // call can be linked to several profiles. A null result writes no links.
                ArrayList<SMSProfile> matchingProfiles = SMSProfilesUtils.getAllProfilesForSMS(ViewSMSActivity.this, smsText, senderNumber);
                if (matchingProfiles != null) {
                    DatabaseHelper instance = DatabaseHelper.getInstance(ViewSMSActivity.this);
                    SQLiteDatabase writableDatabase = instance.getWritableDatabase();
                    for (SMSProfile item : matchingProfiles) {
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("call_id", insertedId);
                        contentValues.put("profile_id", item.eventId);
                        writableDatabase.insert("call_profile", " null ", contentValues);
                    }
                }
            }
        });

        return insertedId;
    }

    public void stopSpeaking(){
        if (readSMSPlayer !=null){
            // The volumes are restored before the speech is stopped. readSMSPlayer is non-null
            // only when max volume was set or the read-out was scheduled, so otherwise nothing is
            // restored.
            readSMSPlayer.setPreviousValues(this);
            if (readSMSPlayer.isSpeaking())
                readSMSPlayer.stopPlaying();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The TTS player is cleared first. stopSpeaking still runs afterwards so that
        // setPreviousValues puts the volumes back.
        if (readSMSPlayer !=null) {
            readSMSPlayer.clearTTSPlayer();
        }
        stopSpeaking();
        stopRingtone();
        // Without this the one-second timer tick would keep reposting itself after the activity is
        // gone.
        if (timeHandler != null)
            timeHandler.removeCallbacksAndMessages(null);
        try {
            if (mRichNotificationManager != null)
                mRichNotificationManager.stop();
        } catch (NoSuchMethodError e){
        }
    }

    public void stopRingtone() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id passed in the intent is cancelled, or -1 when none was given.
        mNotificationManager.cancel(notificationID);

        // removeCallbacksAndMessages(null) drops every pending ringing callback, including the
        // scheduled final stop and read-out. Stopping early therefore skips the read-out.
        if (ringingHandler !=null)
            ringingHandler.removeCallbacksAndMessages(null);

        if (ringtonePlayer !=null)
            if (ringtonePlayer.isPlaying())
                ringtonePlayer.stop();


    }

    public void playRingtone() {

        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        final boolean maxVolumeSetting = AppSettings.isMaxVolumePreferenceSet(this);
        // The profile's own sound takes priority. An empty profile sound is replaced, on the
        // profile object itself, by the app's default tone.
        String eventSound = AppSettings.getRingtone(this);

        if (smsProfile != null) {
            if (smsProfile.eventSound.equals("")) {
                smsProfile.eventSound = AppSettings.getRingtone(this);
            }
            eventSound = smsProfile.eventSound;
        }

        // With sound turned off nothing is set up, so ringtonePlayer and ringingHandler stay null,
        // and stopRingtone skips both.
        if (AppSettings.isSoundSet(this)) {

            if (maxVolumeSetting) {
            am.setStreamVolume(AudioManager.STREAM_RING, am.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
            // Media is set to 60% of its maximum, cast down. For example, a maximum of 15 gives 9.
            am.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 0.6), 0);
            // Holds the user's levels, so that stopSpeaking restores them even before the read-out.
            readSMSPlayer = new ReadSMSPlayer(call, this, ringtoneVolumeLevel, mediaVolumeLevel, readSMS);
            }

            try {
                // MediaPlayer.create returns null when the sound cannot be opened. getDuration
                // then throws, and the catch switches to the bundled siren.
                ringtonePlayer = RingtoneManager.getRingtone(this, Uri.parse(eventSound));
                MediaPlayer mp = MediaPlayer.create(this,Uri.parse(eventSound));
                ringtoneLength = mp.getDuration();
                mp.release();
            } catch (Exception e) {
                ringtonePlayer = RingtoneManager.getRingtone(this, RingtoneItem.resIdToUri(this ,R.raw.siren2));

                MediaPlayer mp = MediaPlayer.create(this, RingtoneItem.resIdToUri(this, R.raw.siren2));
                ringtoneLength = mp.getDuration();
                mp.release();
            }

            ringingHandler = new Handler();

            // A setting of -1 means the tone loops until stopRingtone, the back button or leaving
            // the screen. The tone plays now and again after every ringtoneLength.
            if (AppSettings.getRingingToneLength(this) == -1) {

                ringingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ringtonePlayer.play();
                        ringingHandler.postDelayed(this, ringtoneLength);
                    }
                }, ringtoneLength);

                ringtonePlayer.play();
            } else {

            ringingLength = TimeUnit.SECONDS.toMillis(AppSettings.getRingingToneLength(this));

            // The tone is cut into whole plays plus a remainder. A 4000 ms tone with a 10000 ms
            // ringing time gives 2 plays and 2000 ms left over. A tone that is at least as long as
            // the ringing time gives 1 play and no remainder.
            if (ringtoneLength >= ringingLength) {
                numberOfSoundPlay = 1;
                lastSoundPlayDuration = 0;
            } else {
                numberOfSoundPlay = (int) (ringingLength / ringtoneLength);
                lastSoundPlayDuration = ringingLength % ringtoneLength;
            }

                Log.i(TAG, "playRingtone: " + ringingLength+ " number of rings "+numberOfSoundPlay);

                ringingHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // Each pass replays the tone and counts down. The pass that finds 1 plays
                        // the last time and schedules the stop and SMS read-out after that play
                        // and the remainder.
                        if (numberOfSoundPlay > 1) {
                            ringtonePlayer.play();
                            numberOfSoundPlay--;
                            ringingHandler.postDelayed(this, ringtoneLength);
                        } else if (numberOfSoundPlay == 1 && lastSoundPlayDuration >= 0) {
                            numberOfSoundPlay--;
                            ringtonePlayer.play();
                            ringingHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lastSoundPlayDuration = 0;
                                    stopRingtone();
                                    Log.i(TAG, "playRingtone2: PLAYER STOPPED");
                                    readSMSPlayer = new ReadSMSPlayer(call,ViewSMSActivity.this, ringtoneVolumeLevel, mediaVolumeLevel, readSMS);
                                    readSMSPlayer.readSMS();



                                }
                            }, ringtoneLength + lastSoundPlayDuration);
                        }
                        else if (numberOfSoundPlay == 0) {
                            ringingHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    lastSoundPlayDuration = 0;
                                    stopRingtone();
                                    Log.i(TAG, "playRingtone2 LAST: PLAYER STOPPED");
                                    readSMSPlayer = new ReadSMSPlayer(call,ViewSMSActivity.this, ringtoneVolumeLevel, mediaVolumeLevel, readSMS);
                                    readSMSPlayer.readSMS();
                                }
                            },lastSoundPlayDuration);
                        }
                    }
                }, Math.min(ringtoneLength,ringingLength == 0 ? ringtoneLength : ringingLength));
                Log.i(TAG, "playRingtone2: Repetations: " + numberOfSoundPlay + ", RingtoneLength: " + ringtoneLength + ", RingingLength: " + ringingLength + ", Rest: " + lastSoundPlayDuration);
                ringtonePlayer.play();
                // The counter is decremented after scheduling, but the callback runs later on the
                // same thread, so it already sees the decremented count.
                numberOfSoundPlay--;
            }

        }
    }

    /**
     * The root layout and all five text views get the same colour, so no view keeps a different
     * background.
     */
    private void setColor(int newColor) {
        backgroundActivity.setBackgroundColor(newColor);
        eventView.setBackgroundColor(newColor);
        eventDetails.setBackgroundColor(newColor);
        location.setBackgroundColor(newColor);
        date.setBackgroundColor(newColor);
        description.setBackgroundColor(newColor);
    }

    private void setActivityView() {
        backgroundActivity = findViewById(R.id.layout);
        date = findViewById(R.id.eventDate);
        // call must be non-null here. The date and the time are joined through the
        // date_time_string resource.
        date.setText(getString(R.string.date_time_string, call.getDate(), call.getTime()));

        eventView = findViewById(R.id.eventCall);
        eventView.setBackgroundResource(android.R.color.transparent);

        eventDetails = findViewById(R.id.eventDetails);
        location = findViewById(R.id.eventCallLocation);
        description = findViewById(R.id.eventDescription);

        // Type 0 is a free-form message, so only its text goes into the main field and the other
        // fields stay empty.
        if (call.getType() != 0) {
            eventView.setText(Call.getEventStringFromType(call.getType()));
            eventDetails.setText(call.getSubType());
            location.setText(call.getAddress());
            description.setText(call.getOther());
        }
        else eventView.setText(call.getOther());

        if (smsProfile != null) {
            for (Style item : smsProfile.styles) {
                // Null style entries are skipped. Component ids that match no view here, such as
                // the background id, are left to setActivityTheme.
                if (item !=null)
                    switch (item.componentId) {
                        case ActivitySMSProfileStyle.CALL_EVENT_DATE:
                            setViewStyle(item, date);
                            break;
                        case ActivitySMSProfileStyle.CALL_EVENT:
                            setViewStyle(item, eventView);
                            break;
                        case ActivitySMSProfileStyle.CALL_EVENT_DETAILS:
                            setViewStyle(item, eventDetails);
                            break;
                        case ActivitySMSProfileStyle.CALL_EVENT_LOCATION:
                            setViewStyle(item, location);
                            break;
                        case ActivitySMSProfileStyle.CALL_EVENT_DESCRIPTION:
                            setViewStyle(item, description);
                            break;
                    }
            }

        }

    }

    /**
     * The meaning of componentValue depends on componentType: a size in scaled pixels, an ARGB
     * colour, or a style turned into a typeface constant by Utils. Other types are ignored.
     */
    public void setViewStyle(Style style, TextView viewItem) {
        switch (style.componentType) {
            case Style.COMPONENT_TEXT_SIZE:
                viewItem.setTextSize(style.componentValue);
                break;
            case Style.COMPONENT_TEXT_COLOR:
                viewItem.setTextColor(style.componentValue);
                break;
            case Style.COMPONENT_TEXT_STYLE:
                viewItem.setTypeface(null, Utils.getTypeFaceFromStyle(style));
                break;

        }
    }

    private void setActivityTheme() {
        if (smsProfile != null) {
            boolean done = false;

                // The first background style found wins. Without one, the profile's eventColor is
                // parsed, and Color.parseColor throws on a string it cannot read.
                for (Style item : smsProfile.styles) {
                    if (item.componentId == ActivitySMSProfileStyle.CALL_EVENT_BACKGROUND) {
                        setColor(item.componentValue);
                        done = true;
                        break;
                    }
                }
            if (!done) setColor(Color.parseColor(smsProfile.eventColor));
        }
    }

    private void sendSMSAnswer(boolean positive) {

        SmsManager smsManager = SmsManager.getDefault();
        // When that setting is on, the sender gets the reply first. Each value in the
        // "answer_sms_numbers" preferences then gets the same text, so a number listed there and
        // also the sender is texted twice.
        if (AppSettings.isAnswerSMSSameNumberEnabled(this)){
            // No sent or delivery intents are given, so failures are not reported back.
            smsManager.sendTextMessage(senderNumber, null, positive ? AppSettings.getPositiveAnswerText(this) : AppSettings.getNegativeAnswerText(this),null,null);
        }
        SharedPreferences answerData = ViewSMSActivity.this.getSharedPreferences("answer_sms_numbers",MODE_PRIVATE );
        for (Map.Entry<String,?> item: answerData.getAll().entrySet()) {
            smsManager.sendTextMessage(item.getValue().toString(), null, positive ? AppSettings.getPositiveAnswerText(this) : AppSettings.getNegativeAnswerText(this), null, null);
        }
    }

    private void saveAnswerToDatabase(boolean answer) {
        // No row was inserted when the screen was opened from history or restored without an id,
        // so the answer is not stored.
        if (lastInsertedId !=null) {
            SQLiteDatabase writableDatabase = DatabaseHelper.getInstance(this).getWritableDatabase();
            ContentValues contentValues = new ContentValues();
            contentValues.put("answer", answer ? 1 : 0);
            // Only the answer column of this call's row changes, which is matched by _id.
            writableDatabase.update("calls", contentValues, "_id = ?", new String[]{lastInsertedId.toString()});
        }
    }

    @Override
    public void onBackPressed() {
        // Sound and speech are stopped before finish, so nothing keeps playing while the activity
        // is being destroyed.
        stopRingtone();
        stopSpeaking();
        finish();
    }

    @Override
    protected void onUserLeaveHint() {
        // Leaving with the home button silences the alert but keeps the screen, so the user can
        // return to it.
        super.onUserLeaveHint();
        stopRingtone();
        stopSpeaking();
    }

    @Override
    public void responseGeoCodingReceived(GeoCodingResponse response) {
        Log.i(TAG, "responseGeoCodingReceived: " + response.toString());
        // Latitude and longitude of the first geocoding result go into a driving navigation URI.
        // For example, 49.1 and 16.6 give "google.navigation:q=49.1,16.6&mode=d". An empty result
        // list makes get(0) throw.
        Uri gmmIntentUri = Uri.parse(String.format("google.navigation:q=%s&mode=d", response.getResults().get(0).getGeoLocationGeometry().getLocation().getLatitude() + "," + response.getResults().get(0).getGeoLocationGeometry().getLocation().getLongtitude()));
        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
        // The intent is restricted to the Google Maps package, so no app chooser is shown.
        mapIntent.setPackage("com.google.android.apps.maps");
        startActivity(mapIntent);

    }

    @Override
    public void responseGeoCodingFailed(VolleyError error) {
        // A failed lookup is only logged, and the alert screen stays as it is.
        Log.i(TAG, "responseGeoCodingFailed: " + error.toString());
    }

    private String findAddressInString() {
        // The address is used only when the profile asks for address lookup and the call has an
        // address. Every other case returns "", and onCreate then sends no request.
        if (smsProfile != null && smsProfile.findAddress && call != null && call.getAddress() != null)
            return call.getAddress();
        return "";
    }
}
