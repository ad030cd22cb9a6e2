package cz.GalmeTra.VyjezdSMS.Model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.GalmeTra.VyjezdSMS.Utils.SMSProfilesUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One received alert SMS as stored in the calls table. Date and time are kept as the texts the
 * SMS gave, e.g. "17.12.2026" and "14:35"; a call parsed without the regex gets its time of receipt.
 */
public class Call extends BaseObject implements Parcelable, Comparable<Call> {

    private int id;
    private String date;
    private String time;
    private int type;
    private String subType;
    private String address;
    private String other;
    private int answer;
    private int bestProfileID;

    public Call() {
    }

    protected Call(Parcel in) {
        id = in.readInt();
        date = in.readString();
        time = in.readString();
        type = in.readInt();
        subType = in.readString();
        address = in.readString();
        other = in.readString();
        answer = in.readInt();
        bestProfileID = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(date);
        dest.writeString(time);
        dest.writeInt(type);
        dest.writeString(subType);
        dest.writeString(address);
        dest.writeString(other);
        dest.writeInt(answer);
        dest.writeInt(bestProfileID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call createFromParcel(Parcel in) {
            return new Call(in);
        }

        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }
    };

    /**
     * Newest first. Calls whose date cannot be read come after the dated ones; equal times, and
     * undated calls among themselves, put the higher id (the later insert) first.
     */
    @Override
    public int compareTo(Call another) {
        int result = Long.compare(another.getDateTimeMillis(), getDateTimeMillis());
        if (result == 0) {
            result = Integer.compare(another.id, id);
        }
        return result;
    }

    /**
     * The date and time ("d.M.yyyy H:mm", as alerts give them) as milliseconds, Long.MIN_VALUE when
     * they cannot be read.
     */
    private long getDateTimeMillis() {
        try {
            return new SimpleDateFormat("d.M.yy H:mm", Locale.getDefault()).parse(date + " " + time).getTime();
        } catch (ParseException e) {
            return Long.MIN_VALUE;
        }
    }

    /**
     * "date time" for the history list; a missing part is left out, both missing give "".
     */
    public String getDateTimeString() {
        if (date == null && time == null) {
            return "";
        } else if (date == null) {
            return time;
        } else if (time == null) {
            return date;
        }
        return date + " " + time;
    }

    /**
     * The display name of an event type, the same as SMSProfilesUtils.getStringFromType.
     */
    public static String getEventStringFromType(int eventType) {
        return SMSProfilesUtils.getStringFromType(eventType);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSubType() {
        return subType;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getOther() {
        return other;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public int getAnswer() {
        return answer;
    }

    public void setAnswer(int answer) {
        this.answer = answer;
    }

    public int getBestProfileID() {
        return bestProfileID;
    }

    public void setBestProfileID(int bestProfileID) {
        this.bestProfileID = bestProfileID;
    }
}
