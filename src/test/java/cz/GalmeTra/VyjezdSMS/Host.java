package cz.GalmeTra.VyjezdSMS;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;
import cz.GalmeTra.VyjezdSMS.Services.Database.DatabaseHelper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/** What Android does around the app and Robolectric leaves to the host. */
public final class Host {

    private Host() {
    }

    /** Android creates the services the app asks to start; here the host does. */
    public static void startRequestedServices(Application application) throws Exception {
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Class<? extends Service> service = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
            Robolectric.buildService(service, intent).create().startCommand(0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A started activity's intent crosses to the app's process: its extras are written to a Parcel and read back. */
    public static Intent acrossProcesses(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /** The phone's media decoder: each bundled siren is known with its length from its WAV header. */
    public static void registerSounds(Application application) throws Exception {
        for (Field field : R.raw.class.getFields()) {
            if (!field.getName().startsWith("siren")) {
                continue;
            }
            int resId = field.getInt(null);
            try (InputStream in = application.getResources().openRawResource(resId)) {
                byte[] header = new byte[44];
                new DataInputStream(in).readFully(header);
                long byteRate = littleEndian(header, 28);
                long dataSize = littleEndian(header, 40);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(application, RingtoneItem.resIdToUri(application, resId)),
                        new ShadowMediaPlayer.MediaInfo((int) (dataSize * 1000 / byteRate), 0));
            }
        }
    }

    /** The app keeps one DatabaseHelper for its process; each test starts a new process. */
    public static void resetDatabase() throws Exception {
        Field instance = DatabaseHelper.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    private static long littleEndian(byte[] bytes, int offset) {
        return (bytes[offset] & 0xFF) | (bytes[offset + 1] & 0xFF) << 8 | (bytes[offset + 2] & 0xFF) << 16
                | (long) (bytes[offset + 3] & 0xFF) << 24;
    }
}
