/*
 * Stores, loads and matches SMS alert profiles kept in the profile SQLite table, and parses a
 * matched message into a Call. Writers turn each profile's number and keyword lists into
 * comma-joined strings and its styles into JSON, while readers rebuild profiles from cursor rows
 * through the SMSProfile constructors. For an incoming SMS, getBestProfileForSMS or
 * getAllProfilesForSMS load all profiles and keep those that accept the sender number. They then
 * test internal profiles by regular expression and the others by keyword score.
 * parseSMSUsingBestProfile applies a profile's regex and field order to fill a Call, with type
 * codes mapped by parseEventType, getType and getStringFromType. Profile thumbnails are kept as
 * private app files named thumb_<id>.
 */
package cz.GalmeTra.VyjezdSMS.Utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.telephony.PhoneNumberUtils;

import androidx.annotation.Nullable;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.Constants.Constants;
import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.Model.SMSProfiles;
import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Services.Database.DatabaseHelper;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.ActivitySMSProfileStyle;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * All members are static and the class keeps no state of its own; each call works only on its
 * arguments, the shared database helper and the app's private files.
 */
public class SMSProfilesUtils {

    /**
     * Rewrites every stored column except event_regexp and event_info_order for the row whose _id
     * equals profile.eventId. It returns the number of rows changed, which is 0 when no row has
     * that id.
     */
    public static long updateSMSProfile(Context context, SMSProfiles.SMSProfile profile){

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("name", profile.eventName);
        values.put("event_internal", profile.internalProfile ? 1 : 0);
        values.put("event_image", profile.eventImage);
        values.put("event_sound", profile.eventSound);
        values.put("event_color", profile.eventColor);

        String keywords, eventNumbers, eventResendNumbers;

        keywords = eventNumbers = eventResendNumbers = "";

        // Items are joined without a trailing comma, so ["112","150"] becomes "112,150", and a
        // null or empty list stores an empty string. The insert methods below instead append a
        // comma after every item.
        if(profile.keywords != null) {
            for (int i = 0; i < profile.keywords.size(); i++) {
                if (i == profile.keywords.size() - 1) {
                    keywords += profile.keywords.get(i);
                } else
                    keywords += profile.keywords.get(i) + ",";
            }
        }

        if(profile.eventNumbers != null) {
            for (int i = 0; i < profile.eventNumbers.size(); i++) {
                if (i == profile.eventNumbers.size() - 1) {
                    eventNumbers += profile.eventNumbers.get(i);
                } else
                    eventNumbers += profile.eventNumbers.get(i) + ",";
            }
        }

        if(profile.eventResendNumbers != null) {
            for (int i = 0; i < profile.eventResendNumbers.size(); i++) {
                if (i == profile.eventResendNumbers.size() - 1) {
                    eventResendNumbers += profile.eventResendNumbers.get(i);
                } else
                    eventResendNumbers += profile.eventResendNumbers.get(i) + ",";
            }
        }

        values.put("event_numbers", eventNumbers);
        values.put("event_resend_numbers", eventResendNumbers);
        values.put("keywords", keywords);
        values.put("separator", profile.separator);
        values.put("find_event_address", profile.findAddress ? 1 : 0);
        values.put("event_use_default_numbers", profile.useDefaultNumbers ? 1 : 0);

        // If Jackson cannot serialize the styles, the empty JSON array stays as the stored value
        // and the exception is dropped without a trace.
        String stylesJson = "[]";
        ObjectMapper m = Utils.getObjectMapperInstance();
        try {
            stylesJson = m.writeValueAsString(profile.styles);
        } catch (IOException e) {
        }

        values.put("styles", stylesJson);

        return db.update("profile", values, "_id=?", new String[] {String.valueOf(profile.eventId)});
    }

    /**
     * A null where clause matches every row, so the whole profile table is emptied; thumbnail
     * files written by saveBitmapToInternalStorage stay on disk.
     */
    public static void deleteAllSMSProfilesFromDB(Context context){
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getWritableDatabase();

        db.delete("profile", null, null);
    }

    /**
     * Loads the image behind the URI and scales it to a square whose side is 100 times the scaled
     * density: with scaledDensity 2.0 the result is 200 by 200, whatever the source's aspect
     * ratio. Any exception, such as a missing or unreadable image, is printed and yields null.
     */
    @Nullable
    public static Bitmap getImageBitmapFromURI(Context activity, Uri path){
        Bitmap bitmap = null;
        try {
            Bitmap source = MediaStore.Images.Media.getBitmap(
                         activity.getContentResolver(), path);

            float scale = activity.getResources().getDisplayMetrics().scaledDensity;
            // Passing false as the filter flag selects nearest-neighbour sampling rather than
            // bilinear filtering.
            bitmap = Bitmap.createScaledBitmap(source, (int)( 100 * scale), (int)(100 * scale), false);
            // createScaledBitmap may hand back the source itself when no scaling is needed
            if (bitmap != source)
                source.recycle();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Uses the same thumb_<id> naming as saveBitmapToInternalStorage, so profile id 12 deletes the
     * private file thumb_12.
     */
    public static void deleteProfileImage(Context context, int profileId){
        context.deleteFile(String.format("thumb_%s", profileId));
    }

    /**
     * Writes the bitmap as PNG to a private app file named thumb_<profileId>, replacing any
     * earlier file of that name. PNG is lossless, so the quality value 90 has no effect. The file
     * name is returned even when writing throws, for example for a null bitmap, so the return
     * value does not show whether anything was written.
     */
    public static String saveBitmapToInternalStorage(Context context, String profileId, Bitmap bitmapImage){
        String filename = String.format("thumb_%s", profileId);
        try (FileOutputStream fos = context.openFileOutput(filename, Context.MODE_PRIVATE)) {
            bitmapImage.compress(Bitmap.CompressFormat.PNG, 90, fos);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return filename;
    }

    /**
     * Seeds the profile table from the bundled JSON resource sms_profiles, which Jackson parses
     * into SMSProfiles. A parse failure is printed and nothing is inserted. Each profile's
     * eventImage names a drawable whose thumbnail is saved to a private file; that file name, not
     * the drawable name, goes into event_image. The caller supplies the open database, so this
     * method does not go through DatabaseHelper.
     */
    public static void insertInternalSMSProfilesToDB(Context context, SQLiteDatabase db){

        ObjectMapper m = Utils.getObjectMapperInstance();
        InputStream inputStream = context.getResources().openRawResource(R.raw.sms_profiles);
        SMSProfiles sprofiles = null;

        try {
            sprofiles = m.readValue(inputStream, SMSProfiles.class);
        } catch (IOException e) {
            e.printStackTrace();
        }

        ContentValues values = new ContentValues();
        if(sprofiles != null) {
            for (SMSProfiles.SMSProfile p : sprofiles.profiles) {
                // One ContentValues is reused for every row. Clearing it stops event_regexp and
                // event_info_order set for an earlier internal profile from carrying over into a
                // later profile that has none.
                values.clear();
                values.put("name", p.eventName);
                values.put("event_internal", p.internalProfile ? 1 : 0);
                // getIdentifier returns 0 when no drawable has that name.
                int id = context.getResources().getIdentifier(p.eventImage, "drawable", context.getPackageName());
                Uri uri = Utils.resIdToUri(context, id);
                Bitmap thumb = getImageBitmapFromURI(context, uri);
                // The file is named after the eventId from the JSON, while the row's _id is chosen
                // by insert because no _id value is put.
                String imgpath = saveBitmapToInternalStorage(context, String.valueOf(p.eventId), thumb);
                values.put("event_image", imgpath);
                // The thumbnail is no longer used once it has been written to file, so its pixel
                // memory is released here.
                if(thumb != null && id != 0) {
                    thumb.recycle();
                }
                values.put("event_sound", p.eventSound);
                values.put("event_color", p.eventColor);

                if(p.internalProfile && p.regularExpression != null)
                {
                    String infoOrder = "";
                    // Each field id is followed by a comma, so ["1","3"] is stored as "1,3,".
                    // informationOrder must be non-null whenever regularExpression is set.
                    for ( String v : p.regularExpression.informationOrder ) {
                        infoOrder += v + ",";
                    }

                    values.put("event_info_order", infoOrder);
                    values.put("event_regexp", p.regularExpression.regexp);
                }

                String keywords, eventNumbers, eventResendNumbers;

                keywords = eventNumbers = eventResendNumbers = "";

                // Unlike updateSMSProfile, every item gets a trailing comma: ["POZAR"] becomes
                // "POZAR,".
                if(p.keywords != null) {
                    for (String s : p.keywords) {
                        keywords = keywords.concat(s.concat(","));
                    }
                }

                if(p.eventNumbers != null) {
                    for (String s : p.eventNumbers) {
                        eventNumbers = eventNumbers.concat(s.concat(","));
                    }
                }

                if(p.eventResendNumbers != null) {
                    for (String s : p.eventResendNumbers) {
                        eventResendNumbers = eventResendNumbers.concat(s.concat(","));
                    }
                }

                values.put("event_numbers", eventNumbers);
                values.put("event_resend_numbers", eventResendNumbers);
                values.put("keywords", keywords);
                values.put("separator", p.separator);
                values.put("find_event_address", p.findAddress ? 1 : 0);
                values.put("event_use_default_numbers", p.useDefaultNumbers ? 1 : 0);

                // Built-in profiles get a single style that colors the call event background from
                // eventColor. Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB and
                // throws IllegalArgumentException for text it cannot parse; nothing here catches
                // it, so that would end the seeding loop.
                SMSProfiles.SMSProfile.Style s = new SMSProfiles.SMSProfile.Style();
                s.componentId = ActivitySMSProfileStyle.CALL_EVENT_BACKGROUND;
                s.componentValue = Color.parseColor(p.eventColor);
                s.componentType = SMSProfiles.SMSProfile.Style.COMPONENT_BACKGROUND_COLOR;

                SMSProfiles.SMSProfile.Styles styles = new SMSProfiles.SMSProfile.Styles();
                styles.add(s);

                // A serialization failure is printed and leaves the empty JSON array as the stored
                // styles.
                String stylesJson = "[]";
                try {
                    stylesJson = Utils.getObjectMapperInstance().writeValueAsString(styles);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                values.put("styles", stylesJson);

                // The second argument is the null column hack, which only matters when values is
                // empty, and here values always holds several columns. The returned row id, or -1
                // on failure, is not checked.
                db.insert("profile", " null ", values);
            }
        }

    }

    /**
     * Inserts one profile and returns the new row id, or -1 if SQLite reports an error. Either a
     * database or a context must be given, because a null db is replaced by the shared helper's
     * writable database, which needs the context.
     */
    public static long insertExternalProfile(@Nullable Context context, @Nullable SQLiteDatabase db, SMSProfiles.SMSProfile p){
        if(db == null)
            db = DatabaseHelper.getInstance(context).getWritableDatabase();

        //store profiles to database
        ContentValues values = new ContentValues();
        // A positive eventId is kept as the row's _id, so a profile can be stored under a known
        // id; zero or a negative id lets SQLite assign one. Reusing an id that is still present
        // makes insert return -1.
        if(p.eventId > 0)
            values.put("_id", p.eventId);
        values.put("name", p.eventName);
        values.put("event_internal", p.internalProfile ? 1 : 0);
        values.put("event_image", p.eventImage);
        values.put("event_sound", p.eventSound);
        values.put("event_color", p.eventColor);

        String keywords, eventNumbers, eventResendNumbers;

        keywords = eventNumbers = eventResendNumbers = "";

        // Joined with a trailing comma after each item, as in insertInternalSMSProfilesToDB.
        if(p.keywords != null) {
            for (String s : p.keywords) {
                keywords = keywords.concat(s.concat(","));
            }
        }

        if(p.eventNumbers != null) {
            for (String s : p.eventNumbers) {
                eventNumbers = eventNumbers.concat(s.concat(","));
            }
        }

        if(p.eventResendNumbers != null) {
            for (String s : p.eventResendNumbers) {
                eventResendNumbers = eventResendNumbers.concat(s.concat(","));
            }
        }

        values.put("event_numbers", eventNumbers);
        values.put("event_resend_numbers", eventResendNumbers);
        values.put("keywords", keywords);
        values.put("separator", p.separator);
        values.put("find_event_address", p.findAddress ? 1 : 0);
        values.put("event_use_default_numbers", p.useDefaultNumbers ? 1 : 0);

        // Unlike the seeding method, this one stores the profile's own styles; a serialization
        // failure silently keeps the empty array.
        String stylesJson = "[]";
        ObjectMapper m = Utils.getObjectMapperInstance();
        try {
            stylesJson = m.writeValueAsString(p.styles);
        } catch (IOException e) {
        }

        values.put("styles", stylesJson);

        // The regex columns are written only for internal profiles that carry a regular
        // expression, and are left out of the row for all others.
        if(p.internalProfile)
        {
            String infoOrder = "";

            if ( p.regularExpression != null ) {
                for ( String v : p.regularExpression.informationOrder ) {
                    infoOrder += v + ",";
                }

                values.put("event_info_order", infoOrder);
                values.put("event_regexp", p.regularExpression.regexp);
            }
        }

        return  db.insert("profile", " null ", values);
    }

    /**
     * Returns every row of the table, internal profiles included, sorted by name, and builds each
     * profile from just _id and name. An empty table gives an empty list, because the cursor is
     * then already after the last row.
     */
    public static ArrayList<SMSProfiles.SMSProfile> getExternalSMSProfilesAdapterData(Context context){

        ArrayList<SMSProfiles.SMSProfile> profiles = new ArrayList<>();

        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        //select id and name only
        Cursor c = db.query("profile", new String[]{"_id", "name"}, null, null, null, null, "name ASC" );

        c.moveToFirst();

        while(!c.isAfterLast()) {

            profiles.add(new SMSProfiles.SMSProfile(

                    c.getInt(c.getColumnIndexOrThrow("_id")),
                    c.getString(c.getColumnIndexOrThrow("name"))
            ));

            c.moveToNext();
        }

        c.close();

        return profiles;
    }

    /**
     * Loads the full profile with the given _id, or returns null when no row matches. The column
     * order matches the constructor's parameter order, so a new column has to be added in both
     * places.
     */
    @Nullable
    public static SMSProfiles.SMSProfile getSMSProfileFromDatabase(Context context, long profileId){
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor c = db.query("profile", new String[] { "_id",
                        "name",
                        "event_internal",
                        "event_image",
                        "event_sound",
                        "event_color",
                        "event_numbers",
                        "event_resend_numbers",
                        "styles",
                        "keywords",
                        "separator",
                        "event_regexp",
                        "event_info_order",
                        "find_event_address",
                        "event_use_default_numbers"
                },

                "_id=?",
                new String[]{String.valueOf(profileId)}, null, null, null);

        SMSProfiles.SMSProfile profile = null;

        if(c.getCount() > 0) {

            c.moveToFirst();

            profile = new SMSProfiles.SMSProfile(

                    c.getInt(c.getColumnIndexOrThrow("_id")),
                    c.getString(c.getColumnIndexOrThrow("name")),
                    c.getInt(c.getColumnIndexOrThrow("event_internal")) == 1,
                    c.getString(c.getColumnIndexOrThrow("event_image")),
                    c.getString(c.getColumnIndexOrThrow("event_sound")),
                    c.getString(c.getColumnIndexOrThrow("event_color")),
                    c.getString(c.getColumnIndexOrThrow("event_numbers")),
                    c.getString(c.getColumnIndexOrThrow("event_resend_numbers")),
                    c.getString(c.getColumnIndexOrThrow("styles")),
                    c.getString(c.getColumnIndexOrThrow("keywords")),
                    c.getString(c.getColumnIndexOrThrow("separator")),
                    c.getString(c.getColumnIndexOrThrow("event_regexp")),
                    c.getString(c.getColumnIndexOrThrow("event_info_order")),
                    c.getInt(c.getColumnIndexOrThrow("find_event_address")) == 1,
                    c.getInt(c.getColumnIndexOrThrow("event_use_default_numbers")) == 1
            );
        }

        c.close();

        return profile;
    }

    /**
     * Loads every profile with all columns, sorted by name ascending. A caller that already holds
     * an open database can pass it in; a null db falls back to the helper's readable database.
     * When the table has no rows the result is an empty list.
     */
    public static ArrayList<SMSProfiles.SMSProfile> getSMSProfiles(Context context, @Nullable SQLiteDatabase db){
        SMSProfiles.SMSProfile profile;

        ArrayList<SMSProfiles.SMSProfile> profiles = new ArrayList<>();

        if(db == null)
            db = DatabaseHelper.getInstance(context).getReadableDatabase();

        Cursor c = db.query("profile", new String[] { "_id",
                        "name",
                        "event_internal",
                        "event_image",
                        "event_sound",
                        "event_color",
                        "event_numbers",
                        "event_resend_numbers",
                        "styles",
                        "keywords",
                        "separator",
                        "event_regexp",
                        "event_info_order",
                        "find_event_address",
                        "event_use_default_numbers"
                },
                null, null, null, null, "name ASC" );

        c.moveToFirst();

        while(!c.isAfterLast()) {

            profile = new SMSProfiles.SMSProfile(

                    c.getInt(c.getColumnIndexOrThrow("_id")),
                    c.getString(c.getColumnIndexOrThrow("name")),
                    c.getInt(c.getColumnIndexOrThrow("event_internal")) == 1,
                    c.getString(c.getColumnIndexOrThrow("event_image")),
                    c.getString(c.getColumnIndexOrThrow("event_sound")),
                    c.getString(c.getColumnIndexOrThrow("event_color")),
                    c.getString(c.getColumnIndexOrThrow("event_numbers")),
                    c.getString(c.getColumnIndexOrThrow("event_resend_numbers")),
                    c.getString(c.getColumnIndexOrThrow("styles")),
                    c.getString(c.getColumnIndexOrThrow("keywords")),
                    c.getString(c.getColumnIndexOrThrow("separator")),
                    c.getString(c.getColumnIndexOrThrow("event_regexp")),
                    c.getString(c.getColumnIndexOrThrow("event_info_order")),
                    c.getInt(c.getColumnIndexOrThrow("find_event_address")) == 1,
                    c.getInt(c.getColumnIndexOrThrow("event_use_default_numbers")) == 1
            );

            profiles.add(profile);

            c.moveToNext();
        }

        c.close();

        return profiles;
    }

    /**
     * Internal profiles are matched by regular expression in the methods below, all others by
     * keywords.
     */
    public static boolean isProfileInternal( SMSProfiles.SMSProfile p ){

        return  p.internalProfile;
    }

    /**
     * Requires p.regularExpression to be non-null. MULTILINE lets ^ and $ match at each line
     * break, and UNIX_LINES makes only \n count as a line end. find succeeds when the pattern
     * matches anywhere in the message, not only the whole text. The pattern is compiled again on
     * every call.
     */
    public static boolean matchProfileRegexpSMS( SMSProfiles.SMSProfile p, String message ){

        Pattern pattern = Pattern.compile(p.regularExpression.regexp , Pattern.UNIX_LINES | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(message);
        return matcher.find();
    }

    /**
     * Scores 3 for each keyword found anywhere in the message, ignoring case by upper-casing both
     * sides. Example: keywords ["POZAR", "ULICE"] and message "pozar v obci" give 3. A keyword
     * listed twice adds 6, and an empty keyword is contained in every message.
     */
    public static int matchProfileSMS( SMSProfiles.SMSProfile p, String message ){
        int conf = 0;

        if( p.keywords != null && p.keywords.size() > 0 ) {
            for (String s : p.keywords) {
                if (message.toUpperCase().contains(s.toUpperCase()))
                    conf += 3;
            }
        }
        return conf;
    }

    /**
     * Builds a non-internal profile with id 0, opaque white color, empty sound and image, and
     * empty lists, which relies only on the default sender numbers; other fields keep the class
     * defaults.
     */
    public static SMSProfiles.SMSProfile createDefaultSMSProfile(){
        SMSProfiles.SMSProfile smsProfile = new SMSProfiles.SMSProfile();
        smsProfile.eventColor = "#FFFFFFFF";
        smsProfile.eventSound = "";
        smsProfile.internalProfile = false;
        smsProfile.keywords = new ArrayList<>();
        smsProfile.eventNumbers = new ArrayList<>();
        smsProfile.eventResendNumbers = new ArrayList<>();
        smsProfile.useDefaultNumbers = true;
        smsProfile.eventImage = "";
        smsProfile.eventId = 0;
        return smsProfile;
    }

    /**
     * Picks one profile for an incoming SMS. Each profile gets a sender score: 2 for every listed
     * number that PhoneNumberUtils.compare matches with the sender, plus 1 when the profile uses
     * default numbers and the sender is one of them. Only profiles with a nonzero score go on to
     * message matching. With an empty table the result is a default profile for a default-number
     * sender, and null otherwise.
     */
    @Nullable
    public static SMSProfiles.SMSProfile getBestProfileForSMS( Context context, String message, String sender )
    {
        SMSProfiles.SMSProfile tmpProfile = null;
        ArrayList<SMSProfiles.SMSProfile> profiles = getSMSProfiles(context, null);

        if(profiles != null && profiles.size() > 0) {
            // profileConf holds the best keyword-backed score so far and only rises in the keyword
            // branch; numberConf is reset for each profile.
            int numberConf, profileConf, tmpConf;
            profileConf = 0;

            for (SMSProfiles.SMSProfile p : profiles) {
                numberConf = 0;

                if (p.eventNumbers != null) {
                    for (String s : p.eventNumbers) {
                        if (PhoneNumberUtils.compare(context, sender, s)) {
                            numberConf += 2;
                            // A non-internal profile that matches the sender becomes the candidate
                            // once its number score beats profileConf, even if its keywords fail
                            // later, so a match on the sender alone still returns a profile.
                            // Because profileConf is not raised here, a later match on the sender
                            // alone can replace that candidate.
                            if (numberConf > profileConf && !isProfileInternal(p))
                                tmpProfile = p;
                        }
                    }
                }

                if( p.useDefaultNumbers ) {
                    if( AppSettings.isFireCallNumber(context, sender) ) {
                        numberConf += 1;
                        if (numberConf > profileConf && !isProfileInternal(p))
                            tmpProfile = p;
                    }
                }
                //Find best profile for sms
                if (numberConf > 0) {
                    // An internal profile whose regex matches ends the search at once and wins
                    // over everything found before it. If its regex fails, a default profile is
                    // used only when there is no candidate yet.
                    if (isProfileInternal(p)) {
                        if (matchProfileRegexpSMS(p, message)) {
                            tmpProfile = p;
                            break;
                        }

                        //no regex was matched but still return that we matched sms by default
                        if ( tmpProfile == null )
                            tmpProfile = createDefaultSMSProfile();
                    } else if (p.keywords != null && p.keywords.size() > 0) {
                        // Example: one matching number (2) plus two found keywords (6) gives 8.
                        // This replaces the candidate only if it is greater than the best earlier
                        // keyword score, so on a tie the earlier profile in name order stays.
                        tmpConf = matchProfileSMS(p, message);

                        //if match
                        numberConf += tmpConf;

                        if (numberConf > profileConf) {
                            profileConf = numberConf;
                            tmpProfile = p;
                        }
                    }
                }
            }

            return tmpProfile;
        }
        else if( AppSettings.isFireCallNumber(context, sender) ) {
            return createDefaultSMSProfile();
        }

        return tmpProfile;
    }

    /**
     * Returns every profile that accepts the sender and matches the message, in name order,
     * instead of a single best one. A profile accepts the sender when any listed number compares
     * equal, or when it uses default numbers and the sender is one of them. Internal profiles must
     * then match their regex and the others at least one keyword. When nothing matches the result
     * is an empty list.
     */
    @Nullable
    public static ArrayList<SMSProfiles.SMSProfile> getAllProfilesForSMS( Context context, String message, String sender )
    {
        // matchProfileSMS upper-cases both sides again, so keyword matching stays
        // case-insensitive.
        String textToMatch = message.toLowerCase();

        ArrayList<SMSProfiles.SMSProfile> matchingProfiles = new ArrayList<>();

        ArrayList<SMSProfiles.SMSProfile> profiles = getSMSProfiles(context, null);

        if(profiles != null) {
            int  profileConf;
            boolean isProfileOK;

            for (SMSProfiles.SMSProfile p : profiles) {

                profileConf = 0;
                isProfileOK = false;

                if (p.eventNumbers != null) {
                    for (String s : p.eventNumbers) {
                        if (PhoneNumberUtils.compare(context, sender, s)) {
                            isProfileOK = true;
                        }
                    }
                }

                if( p.useDefaultNumbers ) {
                    if( AppSettings.isFireCallNumber(context, sender) ) {
                        isProfileOK = true;
                    }
                }

                //Find all matching profiles for sms
                if (isProfileOK) {
                    if (isProfileInternal(p)) {
                        // The regex sees the original message, as in getBestProfileForSMS.
                        if (matchProfileRegexpSMS(p, message)) {
                            matchingProfiles.add(p);
                        }
                    } else {
                        // Unlike in getBestProfileForSMS, the sender score plays no part here and
                        // one found keyword is enough. A non-internal profile without keywords
                        // scores 0 and is never added.
                        profileConf += matchProfileSMS(p, textToMatch);

                        if (profileConf > 0) {
                            matchingProfiles.add(p);
                        }
                    }
                }
            }

            return matchingProfiles;
        }

        return null;
    }

    /**
     * Fills a Call from the first regex match in the message, and returns it unfilled when nothing
     * matches; p.regularExpression must be non-null. Capture group i+1 is routed by
     * informationOrder[i], because group 0 is the whole match. informationOrder needs a numeric
     * field id for every capture group, or the array access or parseInt throws. Ids that the
     * switch does not handle are skipped.
     */
    public static Call parseSMSUsingBestProfile( SMSProfiles.SMSProfile p, String message )
    {
        Call info = new Call();

        Pattern pattern = Pattern.compile(p.regularExpression.regexp, Pattern.UNIX_LINES | Pattern.MULTILINE);
        Matcher matcher = pattern.matcher(message);

        if(matcher.find()) {
            //collect all entries
            for (int i = 0; i < matcher.groupCount(); i++) {

                int id = Integer.parseInt(p.regularExpression.informationOrder[i]);

                switch (id) {
                    case Constants.DATE:
                        info.setDate( matcher.group(i+1));
                        break;

                    case Constants.TIME:
                        info.setTime(matcher.group(i+1));
                        break;

                    case Constants.LOCATION:
                        info.setAddress(matcher.group(i+1));
                        break;

                    case Constants.TYPE:
                        // The type text is first expanded by parseEventType and then turned into a
                        // numeric type by getType, so an unknown code ends up as 0.
                        info.setType(getType( parseEventType( matcher.group(i+1))));
                        break;

                    case Constants.SUB_TYPE:
                        info.setSubType(parseEventSubtype(matcher.group(i + 1)));
                        break;

                    case Constants.OTHERS:
                        info.setOther(matcher.group(i+1));
                        break;
                }
            }
        }

        return info;
    }

    /**
     * Expands two subtype codes, compared without regard to case; any other text is returned
     * unchanged.
     */
    protected static String parseEventSubtype(String eventDetail)
    {
        //Vyprostění osob
        if( eventDetail.toUpperCase().equals("VYPR") )
            eventDetail = "Vyproštění osob";

            //Úklid vozovky
        else if( eventDetail.toUpperCase().equals("UKLID") )
            eventDetail = "Úklid vozovky";

        return eventDetail;
    }

    /**
     * Turns short type codes into the full labels that getType recognises. The comparison is
     * case-sensitive, so "dn" is returned as given, and any unmatched text passes through
     * unchanged.
     */
    protected static String parseEventType(String sms_code){
        String s;

        //Dopravní nehoda
        if( sms_code.equals("DN") )
            s = "Dopravní nehoda";

            //Technická pomoc
        else if( sms_code.equals("TP") || sms_code.equals("TECHNICKA POMOC") )
            s = "Technická pomoc";

            //Záchrana osob a zvířat
        else if( sms_code.equals("ZOZ") )
            s = "Záchrana osob a zvířat";

            //Požár
        else if( sms_code.equals("P") || sms_code.equals("POZAR") )
            s = "Požár";

        else if( sms_code.equals("Pohotovost na vlastni pozarni zbrojnici") )
            s = "Pohotovost na vlastní požární zbrojnici";

        else
            s = sms_code;

        return s;
    }

    /**
     * Maps the labels produced by parseEventType to the numeric type codes 1 to 5, and anything
     * else to 0. The labels must match exactly, so editing a label in parseEventType needs the
     * same edit here and in getStringFromType.
     */
    private static int getType(String event_type)
    {
        if(event_type.equals("Dopravní nehoda"))
            return 1;
        else if (event_type.equals("Technická pomoc"))
            return 4;
        else if (event_type.equals("Záchrana osob a zvířat"))
            return 2;
        else if (event_type.equals("Požár"))
            return 3;
        else if (event_type.equals("Pohotovost na vlastní požární zbrojnici"))
            return 5;
        return 0;
    }

    /**
     * Reverses getType: codes 1 to 5 give back the same labels, while 0 and any unknown code give
     * the same catch-all label.
     */
    public static String getStringFromType(int event_type)
    {
        switch (event_type)
        {
            case 0:
                return "Ostatní";
            case 1:
                return "Dopravní nehoda";
            case 2:
                return "Záchrana osob a zvířat";
            case 3:
                return "Požár";
            case 4:
                return "Technická pomoc";
            case 5:
                return "Pohotovost na vlastní požární zbrojnici";
            default:
                return "Ostatní";
        }
    }
}
