package cz.GalmeTra.VyjezdSMS;

import android.widget.ListView;
import android.widget.TextView;

import cz.GalmeTra.VyjezdSMS.Model.Call;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.MainActivity;
import cz.GalmeTra.VyjezdSMS.Utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    @Before
    public void setUp() throws Exception {
        Host.resetDatabase();
    }

    @Test
    public void storedCallIsListed() {
        Call call = new Call();
        call.setDate("17.12.2026");
        call.setTime("14:30");
        call.setType(1);
        call.setSubType("Vyproštění osob");
        call.setAddress("Praha 4, Nuselská 12");
        Utils.insertCallData(RuntimeEnvironment.getApplication(), null, call);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        ListView list = main.findViewById(R.id.summary_list_view);
        assertEquals(1, list.getAdapter().getCount());
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        TextView address = list.getChildAt(0).findViewById(R.id.call_address);
        assertEquals("Praha 4, Nuselská 12", address.getText().toString());
    }
}
