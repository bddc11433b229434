package com.jpa.touchperks.client.service.response;

import com.jpa.touchperks.client.service.request.Response;
import com.jpa.touchperks.model.Tag;

/** 
 * Response object for tag request. 
 */
public class TagResponse extends Response<Tag> { 
}
