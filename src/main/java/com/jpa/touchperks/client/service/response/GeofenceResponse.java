package com.jpa.touchperks.client.service.response;

import com.jpa.touchperks.client.service.request.Response;
import com.jpa.touchperks.model.GeofenceMonitor;

/** 
 * Response object for a geofence monitor request. 
 */
public class GeofenceResponse extends Response<GeofenceMonitor> { 
}
