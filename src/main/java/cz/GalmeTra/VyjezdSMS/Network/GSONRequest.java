/*
 * Reads a Volley response body into an object of the requested class with Gson. Volley calls
 * parseNetworkResponse on a worker thread, then deliverResponse with the result on the main
 * thread. The same listener is handed to Request as its error listener, so a ParseError from a bad
 * body reaches it the same way a network error does.
 */
package cz.GalmeTra.VyjezdSMS.Network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;

/**
 * Volley request whose JSON answer Gson reads into the given class. The result goes to the
 * listener's responseReceived, errors (network or parsing) to its responseFailed.
 */
public class GSONRequest<T> extends Request<T> {

    /**
     * One Gson instance serves every request; Gson is thread-safe.
     */
    private static final Gson gson = new Gson();
    private final Class<T> clazz;
    private final ResponseListener<T> listener;

    public GSONRequest(int method, String url, Class<T> clazz, ResponseListener<T> listener) {
        super(method, url, listener);
        this.clazz = clazz;
        this.listener = listener;
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, or UTF-8 when it names none; the
            // parsed cache headers let Volley's cache keep the answer.
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
