/*
 * Starts the app as a launcher tap would, inside Robolectric, with geocoding pointed at a local
 * GeoCodingStubServer whose URL goes into the default preferences. It prints the stored call
 * history from the main list and saves a screenshot of the main screen. When sms.from and sms.text
 * are given as system properties, it selects that number in its region, delivers the SMS, and
 * builds whatever activity the app starts, then saves a second screenshot. Native graphics mode
 * makes draw() render real pixels into the bitmaps.
 */
package cz.GalmeTra.VyjezdSMS;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.MainActivity;
import cz.GalmeTra.VyjezdSMS.stubs.GeoCodingStubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of starting the app (not a test): `mvn -q test -Dtest=AppStart`, optionally with
 * -Dsms.from=NUMBER -Dsms.text=TEXT to deliver an SMS after the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // start() returns the URL the app will call for geocoding.
        GeoCodingStubServer geoCoding = new GeoCodingStubServer();
        application.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", 0).edit()
                .putString("geocoding_url", geoCoding.start()).commit();

        Host.registerSounds(application);
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        // Starts the services the app requested while it was launching, so the SMS receiver is
        // listening before any delivery.
        Host.startRequestedServices(application);

        ListView calls = main.findViewById(R.id.summary_list_view);
        System.out.println("Výjezdy v historii: " + calls.getAdapter().getCount());
        for (int i = 0; i < calls.getAdapter().getCount(); i++) {
            Call call = (Call) calls.getAdapter().getItem(i);
            System.out.println("  " + call.getDateTimeString() + " " + Call.getEventStringFromType(call.getType())
                    + " " + call.getAddress() + " " + call.getOther());
        }
        screenshot(main, "target/app-start.png");

        String from = System.getProperty("sms.from");
        String text = System.getProperty("sms.text");
        // The sender must be non-empty, but the text may be empty.
        if (from != null && !from.isEmpty() && text != null) {
            // The number is selected first, because the app only reacts to numbers chosen in a
            // region.
            selectRegionNumber(application, from);
            SmsPdu.deliver(application, from, text);
            // This is null when the app reacted to the SMS without starting an activity.
            Intent started = shadowOf(application).getNextStartedActivity();
            if (started == null) {
                System.out.println("Aplikace na SMS nereagovala.");
            } else {
                // Builds whatever activity class the app chose, from the started intent itself.
                Activity alert = Robolectric.buildActivity(
                        Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class), Host.acrossProcesses(started)).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                screenshot(alert, "target/app-sms.png");
            }
        }
        geoCoding.stop();
    }

    /** A dispatch number of a region is checked in that region's file, as the region screen does. */
    private static void selectRegionNumber(Application application, String number) {
        // Every entry in regions must name both an array resource of numbers and a string resource
        // with the region's display name, both looked up by that same name.
        for (String region : application.getResources().getStringArray(R.array.regions)) {
            int numbers = application.getResources().getIdentifier(region, "array", application.getPackageName());
            if (java.util.Arrays.asList(application.getResources().getStringArray(numbers)).contains(number)) {
                // A number found in several regions is selected in each of them.
                application.getSharedPreferences(region, 0).edit().putString(number, number).commit();
                System.out.println("Číslo " + number + " zvoleno v kraji " + application.getString(
                        application.getResources().getIdentifier(region, "string", application.getPackageName())));
            }
        }
    }

    private static void screenshot(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap is sized from the decor view as laid out by setup(); ARGB_8888 keeps alpha.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Snímek obrazovky: " + path);
    }
}
