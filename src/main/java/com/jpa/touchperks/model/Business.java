package com.jpa.touchperks.model;

import com.google.gson.annotations.SerializedName;

/**
 * Defines a Business JSON response block.
 *
 */
public class Business {

	/** Business ID. */
	@SerializedName("business_id")
	private int businessId;

	/** The business name. */
	@SerializedName("name")
	private String name;

	/** The business address. */
	@SerializedName("address")
	private String address;

	/** The text the business shows its Customers. */
	@SerializedName("display_text")
	private String displayText;

	/** The business logo URL. */
	@SerializedName("image_url")
	private String imageUrl;

	/** Whether the Customer takes notifications from the business. */
	@SerializedName("notifications")
	private boolean notifications;

	/**
	 * Get businessId.
	 * 
	 * @return  the businessId
	 */
	public int getBusinessId() {
		return businessId;
	}

	/**
	 * Get name.
	 * 
	 * @return  the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get address.
	 * 
	 * @return  the address
	 */
	public String getAddress() {
		return address;
	}

	/**
	 * Get displayText.
	 * 
	 * @return  the displayText
	 */
	public String getDisplayText() {
		return displayText;
	}

	/**
	 * Get imageUrl.
	 * 
	 * @return  the imageUrl
	 */
	public String getImageUrl() {
		return imageUrl;
	}

	/**
	 * Get notifications.
	 * 
	 * @return  the notifications
	 */
	public boolean isNotifications() {
		return notifications;
	}

	/**
	 * Set notifications.
	 * 
	 * @param  notifications  the notifications to set
	 */
	public void setNotifications(boolean notifications) {
		this.notifications = notifications;
	}
}
