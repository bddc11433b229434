package com.jpa.touchperks.client.service.util;

/**
 * Serves as a container for constants used when sending or receiving JSON to and from the service. 
 */
public final class ServiceConstants { 

	/** One minute in milliseconds */
	public static final long INTERVAL_NOTIFICATION_ALARM = 60000;  // ms
	
    /** Geofence radius in meters radius. */
    public static final float GEOFENCE_RADIUS_IN_METERS = 1000;  // 1 Kilometer in meters

	/** Argument key for the tag payload. */
    public static final String ARGUMENT_TAG_PAYLOAD = "payload";
    
    /** Intent passed into perk activity after registration showing perks flow. */
    public static final String ARGUMENT_SHOW_PERKS = "show_perks";
    
    /** Query parameter used to fallback to showing join screen. */
	public static final String PARAMETER_FALLBACK = "fallback";

    /** JSON Post parameter key used to pass customer at registration. */
	public static final String PARAMETER_CUSTOMER_ID = "customer_id";

	/** Device ID of customer's mobile device. */
	public static final String PARAMETER_DEVICE_ID = "device_id";

	/** Customer's anniversary. */
	public static final String PARAMETER_ANNIVERSARY = "anniversary";

	/** Customer's date of birth. */
	public static final String PARAMETER_DOB = "dob";
	
	/** JSON parameter key used to pass customer's email address at registration. */ 
	public static final String PARAMETER_EMAIL = "email";
	
	/** API End points */
	/** Tag endpoint. */
	public static final String API_TAG = "/tag";
	
	/** Register Customer business endpoint. */
	public static final String API_REGISTER = "/register";			
	
	/** Register Customer with business endpoint. */
	public static final String API_REGISTER_FINISH = "/registerfinish";
	
	/** Fallback verification endpoint. */
	public static final String API_VERIFY_FALLBACK = "/fallbackverify";
	
	/** Tag ID parameter. */
	public static final String PARAMETER_TAG_ID = "tag_id";
	
	/** JSON parameter key used to pass the business ID. */ 
	public static final String PARAMETER_BUSINESS_ID = "business_id";
	
	/** Parameter key used in requests interfacing with the service. */
	public static final String PARAMETER_CODE = "code";
	
	/** Lookup Customer tag endpoint. */
	public static final String API_GET_CUSTOMER = "/customer";
	
	/** Spin endpoint. */
	public static final String API_SPIN = "/spin";
	
	/** Notifications endpoint. */
	public static final String API_NOTIFICATIONS = "/notifications";
	
	/** Redeem a customer reward. */
	public static final String API_REDEEM_REWARD = "/redeem";
	
	/** Reward id. */
	public static final String PARAMETER_REWARD_ID = "reward_id";
	
	/** Geofence Monitor end point. */
	public static final String API_GEOFENCE_MONITOR = "/geofencemonitor";
	
	/** Geofence enter end point. */
	public static final String API_GEOFENCE_ENTER = "/geofenceenter";
	
	/** Customer status. */
	public static final String PARAMETER_STATUS = "status";
	
	/** Query string parameter. */
	public static final String PARAMETER_LATITUDE = "lat";
	
	/** Query string parameter. */
	public static final String PARAMETER_LONGITUDE = "lng";
	
	/** Query string parameter. */
	public static final String PARAMETER_RESELLER_ID = "reseller_id";
	
	/** Query string parameter. */
	public static final String PARAMETER_GEOFENCEID_ID = "geofence_id";
	
	/** Dialog argument for registering users. */
	public static final String ARGUMENT_BUSINESS_REGISTERED_DIALOG = "business_registered_dialog";
	
	/** Dialog argument for registering users. */
	public static final String ARGUMENT_ADMIN_UID_DIALOG = "admin_uid_dialog";
	
	/** Error message. */
	public static final String ERROR_MSG_CUSTOMER_NOT_FOUND = "Customer not found";
	
	/** The notification channel. */
	public static final String NOTIFICATION_CHANNEL_ID = "General";
	
	/** Test reseller ID. */
	public static final String TEST_RESELLER_ID = "9987465";
    
    /** Test customer ID. */
    public static final String TEST_CUSTOMER_ID = "231232133424";
}
