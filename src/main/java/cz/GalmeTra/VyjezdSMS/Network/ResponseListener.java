/*
 * Joins Volley's success and error callbacks into one object, so a single instance can serve as
 * both request listeners. The final onResponse and onErrorResponse forward to the abstract
 * responseReceived and responseFailed.
 */
package cz.GalmeTra.VyjezdSMS.Network;

import com.android.volley.Response;
import com.android.volley.VolleyError;

public abstract class ResponseListener<T> implements Response.Listener<T>, Response.ErrorListener {

    @Override
    public final void onErrorResponse(VolleyError error) {
        responseFailed(error);
    }

    @Override
    public final void onResponse(T response) {
        responseReceived(response);
    }

    public abstract void responseReceived(T response);
    public abstract void responseFailed(VolleyError error);
}
