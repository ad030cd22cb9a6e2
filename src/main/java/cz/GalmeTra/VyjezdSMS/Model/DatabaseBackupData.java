/*
 * Groups the call list and the SMS profile list into one backup object; the constructor keeps the
 * given list references without copying, and the getters return those same lists.
 */
package cz.GalmeTra.VyjezdSMS.Model;

import java.util.ArrayList;

public class DatabaseBackupData {

    private ArrayList<Call> calls;
    private ArrayList<SMSProfiles.SMSProfile> profiles;

    public DatabaseBackupData(ArrayList<Call> calls, ArrayList<SMSProfiles.SMSProfile> profiles) {
        this.calls = calls;
        this.profiles = profiles;
    }

    public ArrayList<Call> getCalls() {
        return calls;
    }

    public ArrayList<SMSProfiles.SMSProfile> getProfiles() {
        return profiles;
    }
}
