/*
 * Loads a profile's image off the UI thread and shows it in an ImageView. execute(profileId) runs
 * doInBackground, which reads the event_image file name from the profile row, decodes that file
 * from the app's files directory and returns the bitmap or null. onPostExecute then sets the
 * bitmap on the view, or the placeholder drawable when the bitmap is null or the task was
 * cancelled. When the weakly held view is already gone, neither step does anything.
 */
package cz.GalmeTra.VyjezdSMS.Utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import cz.GalmeTra.VyjezdSMS.R;
import cz.GalmeTra.VyjezdSMS.Services.Database.DatabaseHelper;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * Loads an image from the database into the {@link ImageView}.
 */
public class DatabaseImageLoaderAsync extends AsyncTask<Integer, Void, Bitmap>
{
    /**
     * Weak, so a pending task doesn't keep the view, or its context, from being collected.
     */
    private final WeakReference<ImageView> imageViewReference;

    public DatabaseImageLoaderAsync(ImageView profileImageView)
    {
        imageViewReference = new WeakReference<>(profileImageView);
    }

    @Override
    protected Bitmap doInBackground(Integer... profileIds)
    {
        // Only the first id is used; calling execute with no arguments fails on the empty array.
        return queryImageProfileFromDB(profileIds[0]);
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        if (isCancelled())
            bitmap = null;

        // get() is read again below because the view can be collected between the two calls.
        if(imageViewReference.get() != null)
        {
            ImageView profileImageView = imageViewReference.get();
            if(profileImageView != null)
                if (bitmap != null)
                    profileImageView.setImageBitmap(bitmap);
                else
                    profileImageView.setImageResource(R.drawable.img_placeholder);
        }
    }

    // Select the image from the database.
    @Nullable
    private Bitmap queryImageProfileFromDB(int profileId)
    {
        Bitmap profileImage = null;
        Cursor cursor= null;

        // If the view is already gone, nothing is queried and null is returned.
        if(imageViewReference.get() != null)
        {
            Context appContext = imageViewReference.get().getContext();

            SQLiteOpenHelper dbHelper = DatabaseHelper.getInstance(appContext);
            SQLiteDatabase db = dbHelper.getReadableDatabase();

            cursor = db.query("profile", new String[]{"_id", "event_image"},
                    "_id=?", new String[]{String.valueOf(profileId)}, null, null, null);
            String fileName = null;

            if(cursor.getCount() > 0)
            {
                cursor.moveToFirst();
                fileName = cursor.getString(cursor.getColumnIndexOrThrow("event_image"));
                // Closed and nulled here so the finally block doesn't close it a second time; when
                // no row matches, the cursor stays open until the finally block.
                cursor.close();
                cursor = null;
            }

            // If no file name was found in the database, use the name of the placeholder image drawable.
            if (fileName == null)
                fileName = appContext.getResources().getResourceName(R.drawable.img_placeholder);

            // E.g. files dir /data/files and name a.png give /data/files/a.png; if no file exists
            // at the built path, profileImage stays null and onPostExecute shows the drawable.
            String filePathWithName = String.format("%s/%s", appContext.getFilesDir(), fileName);

            try
            {   // Try to find the profile image in the internal storage.
                File file = new File(filePathWithName);
                if (file.isFile() && file.exists())
                    profileImage = BitmapFactory.decodeFile(filePathWithName);
            }
            catch (Exception e)
            {   // If not found, the placeholder is shown instead.
                Log.i("FILE_NOT_FOUND", "queryImageProfileFromDB: " + e.getMessage());
            }
            finally
            {
                if (cursor != null)
                {
                    cursor.close();
                }
            }
        }
        return profileImage;
    }
}
