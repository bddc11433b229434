package com.jpa.touchperks.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Defines a Customer JSON response block.
 *
 */
public class Customer {

	/** The Customer's email address. */
	@SerializedName("email")
	private String email;

	/** The list of [object] businesses the Customer is registered with. */
	@SerializedName("businesses")
	private ArrayList<Business> businesses;

	/** The list of [object] rewards the Customer has earned. */
	@SerializedName("rewards")
	private ArrayList<Reward> rewards;

	/**
	 * Get email.
	 * 
	 * @return  the email
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Get businesses.
	 * 
	 * @return  the businesses
	 */
	public ArrayList<Business> getBusinesses() {
		return businesses;
	}

	/**
	 * Get rewards.
	 * 
	 * @return  the rewards
	 */
	public ArrayList<Reward> getRewards() {
		return rewards;
	}
}
