package com.jpa.touchperks.client.service.request;

import android.util.Base64;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.jpa.touchperks.client.service.util.ServiceConstants;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Volley adapter for JSON requests that will be parsed into Java objects by Gson.
 * 
 * @param <T>
 *            the response class type
 */
public class GsonRequest<T> extends Request<T> {

	/** The debugging tag */
	private static final String TAG = GsonRequest.class.getSimpleName(); 
	
    /** Gson instance */
    private final Gson gson = new Gson();
 
    /** Class that represent the response */
    private final Class<T> clazz;
    
    /** The request parameters */
    private final Map<String, String> params;
    
    /** The success listener */  
    private final com.android.volley.Response.Listener<T> listener;
    
    /** Customer ID to pass through to the service */
    private final String customerId;

    /** 
     * Constructor. 
     * 
     * @param  method     the HTTP method.
     * @param  target     the target URL.
     * @param  clazz      the class that represent the response.
     * @param  params     the request parameters.
     * @param  listener   the success listener.
     * @param  errorListener the error listener.
     * @param  customerId the customer ID.
     */
    public GsonRequest(int method, String target, Class<T> clazz, Map<String, String> params, 
    		com.android.volley.Response.Listener<T> listener, com.android.volley.Response.ErrorListener errorListener,
    		String customerId) {
    	
        // The target is appended directly to the base URL, so it must begin with "/", as the API_
        // constants in ServiceConstants do.
        super(method, "https://api.service.example/v1" + target, errorListener);
        
        Log.d(TAG, "GsonRequest URL https://api.service.example/v1" + target + " method type " + method);
        
        this.clazz = clazz;
        this.params = params;
        this.listener = listener;     
        this.customerId = customerId;
    }
 
    /**
     * Return the parameter map that will accompany this request.
     */
    @Override
    public Map<String, String> getParams() {
    	
    	Log.d(TAG, "getParams");
    	
    	// These entries are written into the caller's map, replacing any values already stored
    	// under the same keys. The map must therefore be non-null and mutable.
    	params.put(ServiceConstants.PARAMETER_RESELLER_ID, ServiceConstants.TEST_RESELLER_ID);
    	params.put(ServiceConstants.PARAMETER_CUSTOMER_ID, customerId);
    	
    	for (Map.Entry<String, String> entry : params.entrySet()) {
    	    String paramKey = entry.getKey();
    	    String paramValue = entry.getValue();
    	    Log.d(TAG, "Parameter : " + paramKey + " Value : " + paramValue );
    	}
    	
    	return params;
    }
    
    /** 
     * Returns the headers for this request. 
     */
    @Override 
    public Map<String, String> getHeaders() throws AuthFailureError {
    	
    	Map<String, String> headers = new HashMap<String, String>(); 
    	
    	String authorization = "YOUR_API_USER:YOUR_API_KEY";
    	
    	// The header value is "user:key" in Base64. NO_WRAP keeps it on one line, because a line
    	// break inside a header value would break the header.
    	headers.put("Authorization", "Basic " + Base64.encodeToString(authorization.getBytes(), Base64.NO_WRAP)); 
    	
    	return headers;
    }
    
    /**
     * Deliver the response.
     * 
     * @param  response  the response object.
     */
    @Override
    protected void deliverResponse(T response) {
        // Only successful parses reach this listener. Parse failures are delivered to the error
        // listener instead.
        listener.onResponse(response);
    }
    
    /** 
     * Parses the network response into the response class. 
     */
    @Override 
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) { 
    	
    	Log.d(TAG, "parseNetworkResponse");
    	
        try {
        	
            // Decodes using the charset named in the Content-Type header. If the header names
            // none, Volley's default charset is used.
            String json = new String(response.data, 
            		HttpHeaderParser.parseCharset(response.headers));
            
            Log.d(TAG, "Response JSON: " + json);
            
            // The cache headers returned here decide whether Volley may reuse this response.
            // Malformed JSON throws JsonSyntaxException and becomes a ParseError.
            return com.android.volley.Response.success(gson.fromJson(json, clazz), 
            		HttpHeaderParser.parseCacheHeaders(response));
            
        } catch (UnsupportedEncodingException e) {
        	
            return com.android.volley.Response.error(new ParseError(e));
            
        } catch (JsonSyntaxException e) {
        	
            return com.android.volley.Response.error(new ParseError(e));
        }
    }
}
