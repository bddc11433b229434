package com.jpa.touchperks.client.service.response;

import com.jpa.touchperks.client.service.request.Response;
import com.jpa.touchperks.model.Customer;

/** 
 * Response object for Customer lookup request. 
 */
public class CustomerResponse extends Response<Customer> { 
}
