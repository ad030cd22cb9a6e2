/*
 * Drives SamsungAccessoryProviderService, created through SAAgentV2.create, with an SAPeerAgent as
 * the peer: the connection request shows an "Authentication Off!" toast and adds one entry to the
 * agent's mConnectionsMap, a message on HELLOACCESSORY_CHANNEL_ID comes back as the same text
 * followed by the current time, and losing the connection empties the map.
 */
package cz.GalmeTra.VyjezdSMS.Services;

import com.samsung.android.sdk.accessory.SAAgentV2;
import com.samsung.android.sdk.accessory.SAPeerAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SamsungAccessoryProviderService with a watch playing the peer. */
@RunWith(RobolectricTestRunner.class)
public class WatchTest {

    @Test
    public void watchGetsMessageBackWithTime() throws Exception {
        SamsungAccessoryProviderService agent =
                SAAgentV2.create(SamsungAccessoryProviderService.class, RuntimeEnvironment.getApplication());
        SAPeerAgent watch = new SAPeerAgent();

        watch.requestServiceConnection(agent);
        assertEquals("Authentication Off!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, agent.mConnectionsMap.size());

        // Truncated to whole seconds because the reply's time has only second resolution; 12345678
        // ms becomes 12345000.
        long before = System.currentTimeMillis() / 1000 * 1000;
        watch.send(SamsungAccessoryProviderService.HELLOACCESSORY_CHANNEL_ID, "Ahoj ".getBytes());
        String reply = new String(watch.receive(5000));
        assertTrue(reply, reply.startsWith("Ahoj "));
        // substring(5) drops the five characters of "Ahoj "; the pattern parses the time the reply
        // appends after it.
        long time = new SimpleDateFormat("EEE MMM dd HH:mm:ss zzz yyyy", Locale.US).parse(reply.substring(5)).getTime();
        assertTrue(reply, time >= before && time <= System.currentTimeMillis());

        watch.loseConnection(0);
        assertEquals(0, agent.mConnectionsMap.size());
    }
}
