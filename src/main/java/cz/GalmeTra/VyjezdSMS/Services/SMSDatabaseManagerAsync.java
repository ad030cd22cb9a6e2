/*
 * AsyncTask holding a Context; its background step does no work and returns null instead of a
 * Boolean.
 */
package cz.GalmeTra.VyjezdSMS.Services;

import android.content.Context;
import android.os.AsyncTask;

public class SMSDatabaseManagerAsync extends AsyncTask<String[], Integer, Boolean> {
    Context context;


    public SMSDatabaseManagerAsync(Context context){
        this.context = context;
    }

    @Override
    protected Boolean doInBackground(String[]... params) {
        return null;
    }
}
