/*
 * Fills the inherited ringtone list from the device's music files when the host RingtoneActivity
 * reports read storage permission. It also marks the entry that matches the activity's
 * selectedSound. Each usable row becomes a RingtoneItem made of its title and a file URI built
 * from its stored path. The query cursor is kept in a field and closed in onDestroy.
 */
package cz.GalmeTra.VyjezdSMS.Ui.Fragments;

import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import cz.GalmeTra.VyjezdSMS.Model.RingtoneItem;
import cz.GalmeTra.VyjezdSMS.Ui.Activities.RingtoneActivity;

import java.io.File;

public class MyRingtoneFragment extends RingtonesFragment {
    private Cursor cursor;
    private final String[] projection = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA };

    public MyRingtoneFragment() {
    }

    @Override
    public void getData() {
        ringtones.clear();
        // Without the permission, the list stays empty after the clear above.
        if (((RingtoneActivity) getActivity()).isReadStoragePermissionsGranted()) {
            cursor = getContext().getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    MediaStore.Audio.Media.IS_MUSIC + " != 0", null, null);
            Log.i("T", "getData: TEST");
            if (cursor != null) {
                int position = 0;
                // The position counter advances only for rows that reach its increment. Rows
                // skipped by continue are not counted, while rows left out as duplicates and rows
                // that throw still are.
                while (cursor.moveToNext()) {
                    try {
                        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                        String title = cursor.getString(columnIndex);
                        if (title == null || title.isEmpty()) continue;
                        columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                        String path = cursor.getString(columnIndex);
                        Uri ringtoneUri = Uri.fromFile(new File(path));
                        if (ringtoneUri == null) continue;
                        RingtoneItem item = new RingtoneItem(title,
                                ringtoneUri);
                        // The duplicate check relies on RingtoneItem equality, so an equal item is
                        // not added a second time.
                        if (!ringtones.contains(item)) {
                            ringtones.add(item);
                        }

                        // The saved sound is the URI string a tap stores.
                        if (((RingtoneActivity) getActivity()).selectedSound.equals(ringtoneUri.toString())) {
                            lastPosition = position;
                        }
                    } catch (IllegalArgumentException e) {
                        // getColumnIndexOrThrow throws IllegalArgumentException for a missing
                        // column; that row is logged and skipped, and the loop goes on.
                        Log.i("Ringtone Activity", "getData: " + e.getMessage());
                    }
                    position++;
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Closes the cursor with the fragment; the isClosed check avoids closing it twice.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        cursor = null;
        super.onDestroy();
    }
}
