/*
 * Checks the alert's geocoding request against a local GeoCodingStubServer, started before each
 * test and stopped after it, whose URL goes into the default preferences. Each test selects the
 * dispatch number, delivers an SMS, and builds ViewSMSActivity from the intent the receiver
 * starts. It then polls the main looper while the answer arrives on another thread. A known
 * address must open turn-by-turn navigation at its coordinates; an unknown place must start
 * nothing and log the failure path.
 */
package cz.GalmeTra.VyjezdSMS;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cz.GalmeTra.VyjezdSMS.Ui.Activities.ViewSMSActivity;
import cz.GalmeTra.VyjezdSMS.stubs.GeoCodingStubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static cz.GalmeTra.VyjezdSMS.AlertReceiverTest.REGION_NUMBER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alert's address asked of the geocoding service (the stand-in server) and turned into navigation. */
@RunWith(RobolectricTestRunner.class)
public class GeoCodingTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private GeoCodingStubServer server;

    @Before
    public void setUp() throws Exception {
        Host.resetDatabase();
        Host.registerSounds(app);
        server = new GeoCodingStubServer();
        app.getSharedPreferences("cz.GalmeTra.VyjezdSMS_preferences", 0).edit().putString("geocoding_url", server.start()).commit();
        app.getSharedPreferences("region_praha", 0).edit().putString(REGION_NUMBER, REGION_NUMBER).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void addressOpensNavigation() throws Exception {
        open("HZS: 17.12.2026 14:30 DN VYPR Praha 4, Nuselská 12; 2 osobní auta, zaklíněná osoba");

        Intent navigation = null;
        // Polls at most 100 times with 50 ms each, about five seconds, before giving up with
        // navigation still null.
        for (int i = 0; i < 100 && navigation == null; i++) {
            navigation = nextStarted();
        }
        assertEquals(Intent.ACTION_VIEW, navigation.getAction());
        // The coordinates are latitude then longitude, and mode=d asks for driving directions.
        assertEquals("google.navigation:q=50.0875,14.4214&mode=d", navigation.getDataString());
        assertEquals("com.google.android.apps.maps", navigation.getPackage());
    }

    @Test
    public void unknownPlaceEndsInTheFailurePath() throws Exception {
        open("HZS: 17.12.2026 14:30 P LES Horní Dolní 5; hoří les");

        boolean failed = false;
        for (int i = 0; i < 100 && !failed; i++) {
            // Every poll also checks that no activity was started, so the failure path never opens
            // navigation.
            assertNull(nextStarted());
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ViewSMSActivity.TAG)) {
                // Once a failure line has been seen, |= keeps the flag set even if later logs
                // differ.
                failed |= item.msg.startsWith("responseGeoCodingFailed");
            }
        }
        assertTrue(failed);
    }

    private void open(String sms) throws Exception {
        ((VyjezdovaSMSApplication) app).runSMSService(app);
        Host.startRequestedServices(app);
        SmsPdu.deliver(app, REGION_NUMBER, sms);
        Robolectric.buildActivity(ViewSMSActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    /** Volley answers on the main looper from its network thread. */
    private Intent nextStarted() throws InterruptedException {
        // The pause gives the network thread time to post its answer before the looper runs.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }
}
