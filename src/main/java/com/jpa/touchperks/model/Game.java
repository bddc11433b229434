package com.jpa.touchperks.model;

import com.google.gson.annotations.SerializedName;

/**
 * Defines a Game JSON response block.
 *
 */
public class Game {
	
	/** Tag ID. */
	@SerializedName("tag_id")
	private String tagId;
	
	/** Whether the Customer is allowed to spin or not. */
	@SerializedName("allowed_to_spin")
	private boolean allowedToSpin;
	
	/** Whether the spin resulted in a win or not. */
	@SerializedName("won")
	private boolean won;
	
	/** How much the spin is worth. */
	@SerializedName("reward")
	private String reward;
	
	/** The [object] Reward earned, potentially null*/
	@SerializedName("rewardobj")
	private Reward rewardWon;

	/**
	 * Default constructor	
	 */			
    public Game() {	
	}
	
	/**
	 * Returns a string represetation of the object. 
	 * @return a string representation of the object. 
	 */
	@Override
	public String toString() {						
		return "Game [tagId=" + this.tagId + ", allowedToSpin=" + this.allowedToSpin + ", tagId=" + this.tagId + 
				", won=" + this.won + ", reward=" + this.reward +  "]";	
	}

	/**
	 * Get tagId.
	 * 
	 * @return  the tagId
	 */
	public String getTagId() {
		return tagId;
	}
	
	/**
	 * Set tagId.
	 * 
	 * @param  tagId  the tagId to set
	 */
	public void setTagId(String tagId) {
		this.tagId = tagId;
	}

	/**
	 * Get allowedToSpin.
	 * 
	 * @return  the allowedToSpin
	 */
	public boolean isAllowedToSpin() {
		// Gson leaves fields missing from the JSON at their defaults, so this is false when
		// "allowed_to_spin" is absent.
		return allowedToSpin;
	}
	
	/**
	 * Set allowedToSpin.
	 * 
	 * @param  allowedToSpin  the allowedToSpin to set
	 */
	public void setAllowedToSpin(boolean allowedToSpin) {
		this.allowedToSpin = allowedToSpin;
	}

	/**
	 * Get won.
	 * 
	 * @return  the won
	 */
	public boolean isWon() {
		return won;
	}
	
	/**
	 * Set won.
	 * 
	 * @param  won  the won to set
	 */
	public void setWon(boolean won) {
		this.won = won;
	}

	/**
	 * Get reward.
	 * 
	 * @return  the reward
	 */
	public String getReward() {
		// Kept as the string the service sends. It is not parsed into a number.
		return reward;
	}
	
	/**
	 * Set reward.
	 * 
	 * @param  reward  the reward to set
	 */
	public void setReward(String reward) {
		this.reward = reward;
	}

    /**
     * Get rewardWon.
     *
     * @return  the rewardWon
     */
    public Reward getRewardWon() {
        // Null when "rewardobj" is absent from the JSON, so callers must check it before use.
        return rewardWon;
    }

    /**
     * Set rewardWon.
     *
     * @param  rewardWon  the rewardWon to set
     */
    public void setRewardWon(Reward rewardWon) {
        this.rewardWon = rewardWon;
    }
}
