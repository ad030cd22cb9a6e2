/*
 * Builds a GET request that sends the URL-encoded address as the address parameter and has
 * BaseRequest parse the answer as GeoCodingResponse. An answer that parses but has a null or empty
 * results list becomes an error naming the address. As a result, every successful response holds
 * at least one result.
 */
package cz.GalmeTra.VyjezdSMS.Network.GeoCodingAPI.Request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import cz.GalmeTra.VyjezdSMS.AppSettings;
import cz.GalmeTra.VyjezdSMS.Network.BaseRequest;
import cz.GalmeTra.VyjezdSMS.Network.GeoCodingAPI.Listener.GeoCodingResponseListener;
import cz.GalmeTra.VyjezdSMS.Network.GeoCodingAPI.Response.GeoCodingResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Asks the geocoding service (base URL from AppSettings.getGeoCodingUrl) for the coordinates of
 * an address. An answer without results goes to the listener's failure path.
 */
public class GeoCodingRequest extends BaseRequest {

    private final String address;

    public GeoCodingRequest(String address, GeoCodingResponseListener listener) {
        super(Request.Method.GET, buildUrl(address), GeoCodingResponse.class, listener);
        this.address = address;
    }

    /**
     * This has to be static because it runs inside the super call, before any field is set. For
     * example, "Hlavní 5, Praha" becomes "?address=Hlavn%C3%AD+5%2C+Praha".
     */
    private static String buildUrl(String address) {
        try {
            return AppSettings.getGeoCodingUrl(applicationContext()) + "?address=" + URLEncoder.encode(address, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this wrapping never runs in practice.
            throw new IllegalStateException(e);
        }
    }

    /**
     * The caller gives no Context, so the running application's is taken from the framework's
     * ActivityThread.
     */
    private static Context applicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse networkResponse) {
        // Network and parse failures from BaseRequest are returned unchanged; only successes are
        // checked.
        Response response = super.parseNetworkResponse(networkResponse);
        if (response.isSuccess()) {
            List<GeoCodingResponse.Result> results = ((GeoCodingResponse) response.result).getResults();
            if (results == null || results.isEmpty()) {
                return Response.error(new VolleyError("No geocoding result for: " + address));
            }
        }
        return response;
    }
}
