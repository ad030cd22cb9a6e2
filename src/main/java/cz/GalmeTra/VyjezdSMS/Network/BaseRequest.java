package cz.GalmeTra.VyjezdSMS.Network;

public class BaseRequest extends GSONRequest {

    /**
     * Make a HTTP request and return a parsed object from JSON.
     *
     * @param method method of the request
     * @param url URL of the request to make
     * @param clazz Relevant class object, for Gson's reflection
     * @param listener ResponseListener for notifying
     */
    public BaseRequest(int method, String url, Class clazz, ResponseListener listener) {
        super(method, url, clazz, listener);
    }

}
