/*
 * Holds the configuration profiles as a Jackson-mapped list of SMSProfile entries. Each entry
 * carries phone numbers, resend numbers, keywords, a RegularExpression with its information order,
 * and a Styles list. A profile is built in one of three ways: from flat strings (comma-separated
 * lists plus a JSON styles string), from JSON through Jackson, or from a Parcel. The Parcel holds
 * no field names, so writeToParcel and the Parcel constructor must keep the same field order.
 * RegularExpression and Style each carry their own Parcelable implementation, and SMSProfile uses
 * them for its nested values.
 */
package cz.GalmeTra.VyjezdSMS.Model;

import android.os.Parcel;
import android.os.Parcelable;

import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;
import org.codehaus.jackson.map.ObjectMapper;

//Object that contains all the configuration data
@JsonIgnoreProperties(ignoreUnknown = true)
public class SMSProfiles {
    /**
     * Root JSON key "profiles"; stays null until Jackson fills it or it is assigned directly.
     */
    @JsonProperty("profiles")
    public ArrayList<SMSProfile> profiles;

    /**
     * Jackson needs this no-argument constructor to create the object before it sets the annotated
     * fields.
     */
    public SMSProfiles(){

    }

    public static class SMSProfile implements Parcelable {
        /**
         * Stays 0 when the JSON has no eventId or when the no-argument constructor is used.
         */
        @JsonProperty("eventId")
        public int eventId = 0;
        @JsonProperty("eventImage")
        public String eventImage;
        @JsonProperty("eventName")
        public String eventName;
        @JsonProperty("eventSound")
        public String eventSound;
        @JsonProperty("eventColor")
        public String eventColor;
        /**
         * Null rather than empty when the flat-string constructor gets an empty string.
         */
        @JsonProperty("eventNumbers")
        public ArrayList<String> eventNumbers;
        @JsonProperty("eventResendNumbers")
        public ArrayList<String> eventResendNumbers;
        @JsonProperty("styles")
        public Styles styles;
        @JsonProperty("internalProfile")
        public boolean internalProfile;
        @JsonProperty("regularExpression")
        public RegularExpression regularExpression;
        @JsonProperty("keywords")
        public ArrayList<String> keywords;
        @JsonProperty("separator")
        public String separator;
        /**
         * The JSON key differs from the field name, so the field can be renamed freely; changing
         * the annotation would stop existing JSON from filling it.
         */
        @JsonProperty("findEventAddress")
        public boolean findAddress;
        /**
         * Mapped from the JSON key eventDefaultNumbers.
         */
        @JsonProperty("eventDefaultNumbers")
        public boolean useDefaultNumbers;

        /**
         * Leaves every field at its default: null references, false flags and id 0.
         */
        public SMSProfile(){

        }

        /**
         * Sets only the id and name; the lists, styles and regular expression stay null.
         */
        public SMSProfile(int id, String eventName){
            eventId = id;
            this.eventName = eventName;
        }

        /**
         * Used to construct and populate all the fields of the object
         * @param eventId ID of the profile
         * @param eventName name of the profile
         * @param internalProfile flag whether its internal (default/app) profile
         * @param eventImage image of the profile header
         * @param eventSound sound to be played upon incoming event
         * @param eventColor color of the header part
         * @param eventNumbers string of comma separated numbers for the event
         * @param eventResendNumbers string of comma separated numbers that messages should be resend to
         * @param eventStyles JSON string in array format, used by JACKSON library to be parsed to objects
         * @param eventKeywords string of comma separated keywords
         * @param duplicitySeparator separator string of the profile
         * @param regexp regular expression
         * @param regexpInformationOrder comma separated key words to identify order of information in message
         * @param findEventAddress flag whether event address should be looked up
         * @param useDefaultNumbers flag whether default numbers should be used
         */
        public SMSProfile(int eventId, String eventName, boolean internalProfile, String eventImage, String eventSound, String eventColor, String eventNumbers, String eventResendNumbers, String eventStyles, String eventKeywords, String duplicitySeparator,
                          String regexp, String regexpInformationOrder, boolean findEventAddress, boolean useDefaultNumbers){
            this.eventId = eventId;
            this.eventName = eventName;
            this.internalProfile = internalProfile;
            this.eventImage = eventImage;
            this.eventSound = eventSound;
            this.eventColor = eventColor;
            // An empty string gives null, not an empty list; otherwise the string is split on
            // commas without trimming, so "111, 222" gives "111" and " 222", and "1,2," gives only
            // "1" and "2" because split drops trailing empty parts. A null argument throws
            // NullPointerException at length().
            this.eventNumbers = eventNumbers.length() == 0 ? null : new ArrayList(Arrays.asList(eventNumbers.split(",")));
            this.eventResendNumbers = eventResendNumbers.length() == 0 ? null : new ArrayList(Arrays.asList(eventResendNumbers.split(",")));
            this.keywords = eventKeywords.length() == 0 ? null : new ArrayList<String>(Arrays.asList(eventKeywords.split(",")));
            this.separator = duplicitySeparator;
            this.findAddress = findEventAddress;
            this.useDefaultNumbers = useDefaultNumbers;

            // A RegularExpression is always created, even when regexp is null, so the field is
            // never null after this constructor.
            regularExpression = new RegularExpression(regexp, regexpInformationOrder);

            //parse the JSON string if exists, otherwise start with empty styles
            if(eventStyles != null){
                // Mapper comes from Utils; it turns the styles JSON array into a Styles list.
                ObjectMapper mapper = Utils.getObjectMapperInstance();
                Styles formatItemListRead = null;
                try {
                    // Parses into the concrete Styles class. For example,
                    // [{"componentId":5,"componentType":1,"componentValue":14}] gives one Style of
                    // type COMPONENT_TEXT_SIZE, and unknown keys are skipped by Style's
                    // ignoreUnknown.
                    formatItemListRead = mapper.readValue(eventStyles, Styles.class );
                    styles = formatItemListRead;
                } catch (IOException e) {
                    // In a freshly built object styles is still null here, so unreadable JSON
                    // leaves an empty list instead of null.
                    if(styles == null) styles = new Styles();
                }
            } else {
                styles = new Styles();
           }
        }

        /**
         * restore the object from parcel
         * @param in
         */
        protected SMSProfile(Parcel in) {
            // Reads in exactly the order writeToParcel writes; a new field must be added at the
            // same position in both methods.
            this.eventId = in.readInt();
            this.eventName = in.readString();

            //place the saved values from parcel into objects
            this.eventNumbers = in.createStringArrayList();
            this.eventResendNumbers = in.createStringArrayList();
            // Booleans travel as a single byte, 1 for true and 0 for false.
            this.internalProfile = in.readByte() != 0;
            this.eventImage = in.readString();
            this.eventSound = in.readString();
            this.eventColor = in.readString();
            // The RegularExpression class loader lets the Parcel find that class's CREATOR.
            this.regularExpression = in.readParcelable(RegularExpression.class.getClassLoader());
            this.keywords = in.createStringArrayList();
            this.separator = in.readString();
            this.findAddress = in.readByte() != 0;
            this.useDefaultNumbers = in.readByte() != 0;

            // readTypedList fills an existing list, so the Styles object must be created first; a
            // restored profile therefore always has non-null styles.
            styles = new Styles();
            in.readTypedList(styles, Style.CREATOR);

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The field order here must match the Parcel constructor above.
            dest.writeInt(eventId);
            dest.writeString(eventName);
            //store the values into parcel
            dest.writeStringList(eventNumbers);
            dest.writeStringList(eventResendNumbers);
            dest.writeByte((byte) (this.internalProfile ? 1 : 0));
            dest.writeString(eventImage);
            dest.writeString(eventSound);
            dest.writeString(eventColor);
            dest.writeParcelable(regularExpression, flags);
            dest.writeStringList(keywords);
            dest.writeString(separator);
            dest.writeByte((byte) (this.findAddress ? 1 : 0));
            dest.writeByte((byte) (this.useDefaultNumbers ? 1 : 0));
            // Styles go last and are read last; each Style is written through its own
            // writeToParcel.
            dest.writeTypedList(styles);

        }

        @Override
        public int describeContents() {
            // No file descriptors are included, so the flags are 0.
            return 0;
        }

        /**
         * Parcelable needs this CREATOR to rebuild profiles and profile arrays from a Parcel.
         */
        public static final Creator<SMSProfile> CREATOR = new Creator<SMSProfile>() {
            @Override
            public SMSProfile createFromParcel(Parcel in) {
                return new SMSProfile(in);
            }

            @Override
            public SMSProfile[] newArray(int size) {
                return new SMSProfile[size];
            }
        };



        /**
         * Pairs the regular expression text with an ordered array of labels; both are kept in JSON
         * and in Parcels.
         */
        public static class RegularExpression implements Parcelable {

            @JsonProperty("regexp")
            public String regexp;
            @JsonProperty("informationOrder")
            public String[] informationOrder;

            public RegularExpression(){

            }

            /**
             * Null order gives an empty array; otherwise the string is split on commas, so "x,y"
             * gives two labels, while "" gives one empty label rather than none.
             */
            public RegularExpression(String regexp, String regexpInformationOrder) {
                this.regexp = regexp;
                if(regexpInformationOrder != null)
                    this.informationOrder = regexpInformationOrder.split(",");
                else
                    this.informationOrder = new String[0];
            }




            /**
             * Reads the regexp first, then the array, matching writeToParcel.
             */
            protected RegularExpression(Parcel in) {
                regexp = in.readString();
                informationOrder = in.createStringArray();
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.regexp);
                dest.writeStringArray(informationOrder);
            }

            @Override
            public int describeContents() {
                return 0;
            }

            public static final Creator<RegularExpression> CREATOR = new Creator<RegularExpression>() {
                @Override
                public RegularExpression createFromParcel(Parcel in) {
                    return new RegularExpression(in);
                }

                @Override
                public RegularExpression[] newArray(int size) {
                    return new RegularExpression[size];
                }
            };
        }

        /**
         * A named subclass gives Jackson a concrete type for readValue(…, Styles.class) without a
         * generic type reference, and it also serves as the typed list that readTypedList fills.
         */
        public static class Styles extends ArrayList<Style>{

        }
            // Parcelable's getStability() is written as "stability" and must be skipped when read back.
            @JsonIgnoreProperties(ignoreUnknown = true)
            public static class Style implements Parcelable {

            /**
             * componentId and componentType together form the identity used by equals and
             * hashCode; componentName and componentValue are left out of both.
             */
            @JsonProperty("componentId")
            public int componentId;
            @JsonProperty("componentType")
            public int componentType;
            @JsonProperty("componentName")
            public String componentName;
            @JsonProperty("componentValue")
            public int componentValue;

            /**
             * The four componentType values this class defines.
             */
            public final static int COMPONENT_TEXT_SIZE = 1;
            public final static int COMPONENT_TEXT_COLOR = 2;
            public final static int COMPONENT_TEXT_STYLE = 3;
            public final static int COMPONENT_BACKGROUND_COLOR = 4;

            public Style(){

            }

            /**
             * Leaves componentName null and componentValue 0.
             */
            public Style(int id, int type){
                componentId = id;
                componentType = type;
            }


            @Override
            public boolean equals(Object obj) {
                // Expects a Style argument and compares only id and type, so two styles that
                // differ only in name or value are equal; list lookups such as indexOf therefore
                // match on id and type alone.
                return this.componentId == ((Style) obj).componentId && this.componentType == ((Style) obj).componentType;
            }



                /**
                 * Reads in the same order as writeToParcel: id, type, name, value.
                 */
                protected Style(Parcel in) {
                componentId = in.readInt();
                componentType = in.readInt();
                componentName = in.readString();
                componentValue = in.readInt();
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(componentId);
                dest.writeInt(componentType);
                dest.writeString(componentName);
                dest.writeInt(componentValue);
            }

            @Override
            public int hashCode() {
                // Combines id and type into one number using only the fields that equals compares.
                // Example: id 5 and type 1 take the first branch, 25+5+1=31, while id 1 and type 5
                // take the second, 1+25=26. Distinct non-negative pairs give distinct codes until
                // int overflow.
                return (componentId >= componentType ? (componentId*componentId + componentId + componentType) : (componentId + componentType*componentType));
            }

            /**
             * Used by readTypedList in the profile's Parcel constructor to rebuild each Style.
             */
            public static final Creator<Style> CREATOR = new Creator<Style>() {
                @Override
                public Style createFromParcel(Parcel in) {
                    return new Style(in);
                }

                @Override
                public Style[] newArray(int size) {
                    return new Style[size];
                }
            };
        }

    }




}
