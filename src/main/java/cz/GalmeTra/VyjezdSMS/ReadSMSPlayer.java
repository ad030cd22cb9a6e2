/*
 * Reads an alert's call details aloud in Czech through the platform TextToSpeech engine, then puts
 * the ring and music stream volumes back to levels the caller saved. readSMS builds the spoken
 * text and creates the engine. All further work happens in the asynchronous onInit callback, which
 * registers a completion listener before speaking so the volumes are restored once the utterance
 * ends. Whenever nothing is spoken (engine error, reading disabled or no Czech voice), the volumes
 * are restored straight away instead.
 */
package cz.GalmeTra.VyjezdSMS;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import cz.GalmeTra.VyjezdSMS.Constants.Constants;
import cz.GalmeTra.VyjezdSMS.Model.Call;

import java.util.HashMap;
import java.util.Locale;

@SuppressLint("NewApi")
public class ReadSMSPlayer {

	/**
	 * Appended after each non-empty part so the engine pauses between them.
	 */
	private static final String SPEAKER_PAUSE = ". ";
    private static final String TAG = "ReadSMSPlayer";

    private TextToSpeech ttsPlayer;
	/**
	 * Compared with Constants.VOLUME_NOT_SET in every callback restore path; when they are equal,
	 * no volume is touched.
	 */
	private int ringtoneVolumeLevel;
    private int mediaVolumeLevel;
	private Call call;
	private Context context;
    private boolean readSMS;

	/**
	 * A ringtoneVolumeLevel of VOLUME_NOT_SET means volumes are left as they are after speaking.
	 * The engine is only created by readSMS.
	 */
	public ReadSMSPlayer(Call call, Context context, int ringtoneVolumeLevel, int previousMusicLevelVolume, boolean readSMS) {
		this.call = call;
		this.context = context;
		this.ringtoneVolumeLevel = ringtoneVolumeLevel;
        this.mediaVolumeLevel = previousMusicLevelVolume;
        this.readSMS = readSMS;
        ttsPlayer = null;
    }

    public void setPreviousValues(Context context) {
        AudioManager audio = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
		// Flags 0 sets both streams without showing the system volume UI or playing a sound.
		audio.setStreamVolume(AudioManager.STREAM_RING, ringtoneVolumeLevel, 0);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, mediaVolumeLevel, 0);

    }

    public void stopPlaying() {
        if (ttsPlayer != null) {
            // Interrupts current speech but keeps the engine usable, whereas clearTTSPlayer's
            // shutdown releases it.
            ttsPlayer.stop();
        }
    }

    public void clearTTSPlayer() {
        if (ttsPlayer != null) {
            ttsPlayer.shutdown();
        }
    }

    /**
     * False until readSMS has created the engine.
     */
    public boolean isSpeaking() {
        return ttsPlayer != null && ttsPlayer.isSpeaking();
    }

    public void readSMS() {
        // Joins the event string, sub-type and address, each followed by the pause only when
        // non-empty, then adds the remaining text. For event A, an empty sub-type, address B and
        // other C, the result is A. B. C.
        String textToRead = ((!Call.getEventStringFromType(call.getType()).isEmpty()) ? Call.getEventStringFromType(call.getType()) + SPEAKER_PAUSE : "") +
            ((call.getSubType() != null && !call.getSubType().isEmpty()) ? call.getSubType() + SPEAKER_PAUSE : "") +
            ((call.getAddress() != null && !call.getAddress().isEmpty()) ? call.getAddress() + SPEAKER_PAUSE : "") +
            call.getOther();

        try {
            // onInit reads the field ttsPlayer, so the engine must already be assigned here when
            // the callback uses it.
            ttsPlayer = new TextToSpeech(context, new TextToSpeech.OnInitListener() {

                @Override
                public void onInit(int status) {
                    if (status != TextToSpeech.ERROR) {
                        if (isReadSMSEnabled()) {
                            // Up to API 14 only the older completion listener exists. Later
                            // versions use UtteranceProgressListener, whose onDone does the same
                            // restore.
                            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                                ttsPlayer.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                    @Override
                                    public void onUtteranceCompleted(String utteranceId) {
                                        if (ringtoneVolumeLevel != Constants.VOLUME_NOT_SET) {
                                            setPreviousValues(context);
                                        }
                                    }
                                });
                            } else {
                                ttsPlayer.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                    @Override
                                    public void onStart(String utteranceId) {

                                    }

                                    @Override
                                    public void onDone(String utteranceId) {
                                        if (ringtoneVolumeLevel != Constants.VOLUME_NOT_SET) {
                                            setPreviousValues(context);
                                        }
                                    }

                                    @Override
                                    public void onError(String utteranceId) {

                                    }
                                });
							}
                            // Speech needs the cs_CZ voice at country level. Otherwise nothing is
                            // spoken and the volumes are restored at once.
                            if (czechSpeakExists(ttsPlayer)) {
                                ttsPlayer.setLanguage(new Locale("cs", "CZ"));
                                // The utterance id sms_to_speech is what lets the completion
                                // callbacks fire; before API 21 it has to be passed in the params
                                // map.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                    ttsPlayer.speak(textToRead, TextToSpeech.QUEUE_FLUSH, null, "sms_to_speech");
                                }
                                else {
                                    HashMap<String, String> params = new HashMap<>();
                                    params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "sms_to_speech");
                                    ttsPlayer.speak(textToRead, TextToSpeech.QUEUE_FLUSH, params);
                                }
                            } else if (ringtoneVolumeLevel != Constants.VOLUME_NOT_SET) {
                                setPreviousValues(context);
                            }
                        } else {
                            if (ringtoneVolumeLevel != Constants.VOLUME_NOT_SET) {
                                setPreviousValues(context);
                            }
                        }
                    }
                    else if (ringtoneVolumeLevel != Constants.VOLUME_NOT_SET) {
                        setPreviousValues(context);
                    }
                }
            });
        } catch (IllegalArgumentException ex){
            Log.w(TAG, String.format("readSMS: %s", ex.getMessage()));
        }
    }

	 private boolean isReadSMSEnabled() {
        SharedPreferences prefs = context.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", Context.MODE_PRIVATE);
        // Both the read_sms preference (default false) and the constructor's readSMS flag must be
        // true.
        return prefs.getBoolean("read_sms", false) && readSMS;
    }

	public boolean czechSpeakExists(TextToSpeech tts){
		return tts.isLanguageAvailable(new Locale("cs","CZ")) == TextToSpeech.LANG_COUNTRY_AVAILABLE;
	}
}
