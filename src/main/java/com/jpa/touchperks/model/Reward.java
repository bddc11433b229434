package com.jpa.touchperks.model;

import com.google.gson.annotations.SerializedName;

/**
 * Defines a Reward JSON response block.
 *
 */
public class Reward {

	/** Reward ID. */
	@SerializedName("reward_id")
	private int rewardId;

	/** The reward text. */
	@SerializedName("reward")
	private String reward;

	/** The points the reward takes. */
	@SerializedName("points")
	private int points;

	/** The business name. */
	@SerializedName("business_name")
	private String businessName;

	/** The business phone. */
	@SerializedName("business_phone")
	private String businessPhone;

	/** The business address. */
	@SerializedName("business_address")
	private String businessAddress;

	/** The business logo URL. */
	@SerializedName("business_logo")
	private String businessLogo;

	/** The date the reward was earned. */
	@SerializedName("earned_date")
	private String earnedDate;

	/** The date the reward was redeemed, null until then. */
	@SerializedName("redeemed_date")
	private String redeemedDate;

	/**
	 * Returns a string represetation of the object. 
	 * @return a string representation of the object. 
	 */
	@Override
	public String toString() {
		return "Reward [rewardId=" + this.rewardId + ", reward=" + this.reward + ", points=" + this.points + ", businessName=" + this.businessName + ", earnedDate=" + this.earnedDate + ", redeemedDate=" + this.redeemedDate + "]";
	}

	/**
	 * Get rewardId.
	 * 
	 * @return  the rewardId
	 */
	public int getRewardId() {
		return rewardId;
	}

	/**
	 * Get reward.
	 * 
	 * @return  the reward
	 */
	public String getReward() {
		return reward;
	}

	/**
	 * Get points.
	 * 
	 * @return  the points
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * Get businessName.
	 * 
	 * @return  the businessName
	 */
	public String getBusinessName() {
		return businessName;
	}

	/**
	 * Get businessPhone.
	 * 
	 * @return  the businessPhone
	 */
	public String getBusinessPhone() {
		return businessPhone;
	}

	/**
	 * Get businessAddress.
	 * 
	 * @return  the businessAddress
	 */
	public String getBusinessAddress() {
		return businessAddress;
	}

	/**
	 * Get businessLogo.
	 * 
	 * @return  the businessLogo
	 */
	public String getBusinessLogo() {
		return businessLogo;
	}

	/**
	 * Get earnedDate.
	 * 
	 * @return  the earnedDate
	 */
	public String getEarnedDate() {
		return earnedDate;
	}

	/**
	 * Get redeemedDate.
	 * 
	 * @return  the redeemedDate
	 */
	public String getRedeemedDate() {
		return redeemedDate;
	}
}
