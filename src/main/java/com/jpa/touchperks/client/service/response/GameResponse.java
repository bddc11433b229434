package com.jpa.touchperks.client.service.response;

import com.jpa.touchperks.client.service.request.Response;
import com.jpa.touchperks.model.Game;

/** 
 * Response object for Game request. 
 */
public class GameResponse extends Response<Game> { 
}
