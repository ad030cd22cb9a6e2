/*
 * Adapts the generic ResponseListener to geocoding replies by holding one receiver and passing
 * each parsed GeoCodingResponse or VolleyError to that receiver's matching method. Both forwarding
 * methods are final, so callers implement GeoCodingResponseReceiver instead of subclassing the
 * listener.
 */
package cz.GalmeTra.VyjezdSMS.Network.GeoCodingAPI.Listener;

import com.android.volley.VolleyError;

import cz.GalmeTra.VyjezdSMS.Network.GeoCodingAPI.Response.GeoCodingResponse;
import cz.GalmeTra.VyjezdSMS.Network.ResponseListener;

public class GeoCodingResponseListener extends ResponseListener<GeoCodingResponse> {


    private final GeoCodingResponseReceiver receiver;

    public GeoCodingResponseListener(GeoCodingResponseReceiver r){
        receiver = r;
    }

    @Override
    public final void responseReceived(GeoCodingResponse response) {
        this.receiver.responseGeoCodingReceived(response);
    }

    @Override
    public final void responseFailed(VolleyError error) {
        this.receiver.responseGeoCodingFailed(error);
    }

    public interface GeoCodingResponseReceiver{
        void responseGeoCodingReceived(GeoCodingResponse response);
        void responseGeoCodingFailed(VolleyError error);
    }

}
