/*
 * Rebuilds the inherited ringtones list from the device's notification sounds on each call, and
 * sets lastPosition to the index of the sound whose URI equals the hosting RingtoneActivity's
 * selectedSound.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Fragments;

import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;

import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.RingtoneActivity;

public class TelephoneRingtoneFragment extends RingtonesFragment
{
    @Override
    public void getData()
    {
        RingtoneManager ringtoneManager = new RingtoneManager(getActivity());
        ringtoneManager.setType(RingtoneManager.TYPE_NOTIFICATION);

        Cursor cursor = ringtoneManager.getCursor();

        ringtones.clear();

        int counter = 0;
        while(cursor.moveToNext())
        {
            String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            Uri ringtoneUri = Uri.parse(cursor.getString(RingtoneManager.URI_COLUMN_INDEX) + "/" + cursor.getString(RingtoneManager.ID_COLUMN_INDEX));

            RingtoneItem ringtoneItem = new RingtoneItem(title, ringtoneUri);
            ringtones.add(ringtoneItem);

            // selectedSound must be non-null; with no match lastPosition keeps its earlier value,
            // and with duplicate URIs the last match wins.
            if(((RingtoneActivity)getActivity()).selectedSound.equals(ringtoneUri.toString()))
            {
                lastPosition = counter;
            }

            counter++;
        }
    }
}
