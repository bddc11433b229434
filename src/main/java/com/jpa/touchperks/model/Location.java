package com.jpa.touchperks.model;

import com.google.gson.annotations.SerializedName;

/**
 * Defines a Location JSON response block.
 *
 */
public class Location {

	/** The business name. */
	@SerializedName("name")
	private String name;

	/** The business phone. */
	@SerializedName("phone")
	private String phone;

	/** The business address. */
	@SerializedName("address")
	private String address;

	/** The business logo URL. */
	@SerializedName("business_logo")
	private String businessLogo;

	/**
	 * Returns a string represetation of the object. 
	 * @return a string representation of the object. 
	 */
	@Override
	public String toString() {
		return "Location [name=" + this.name + ", phone=" + this.phone + ", address=" + this.address + "]";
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
	 * Get phone.
	 * 
	 * @return  the phone
	 */
	public String getPhone() {
		return phone;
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
	 * Get businessLogo.
	 * 
	 * @return  the businessLogo
	 */
	public String getBusinessLogo() {
		return businessLogo;
	}
}
