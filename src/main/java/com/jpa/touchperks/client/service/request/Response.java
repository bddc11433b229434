package com.jpa.touchperks.client.service.request;

import com.google.gson.annotations.SerializedName;

/**
 * Defines the service's answer envelope: a status, a message and the data.
 *
 * @param <T>
 *            the data class type
 */
public class Response<T> {

	/** 1 when the call succeeded. */
	@SerializedName("status")
	private int status;

	/** The service's message, empty or absent when it has none. */
	@SerializedName("message")
	private String message;

	/** The data [object]. */
	@SerializedName("data")
	private T data;

	/**
	 * Get status.
	 *
	 * @return  the status
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * Get message.
	 *
	 * @return  the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * Get data.
	 *
	 * @return  the data
	 */
	public T getData() {
		return data;
	}
}
