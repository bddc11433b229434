package com.jpa.touchperks.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Defines a Loyalty JSON response block.
 *
 */
public class Loyalty {

	/** Whether the Customer has checked in. */
	@SerializedName("checked_in")
	private boolean checkedIn;
	
	/** The Customer's current points. */
	@SerializedName("current_points")
	private int currentPoints;
	
	/** The points left. */
	@SerializedName("points_needed_for_next_reward")
	private int pointsNeeded;
	
	/** The next reward point threshold. */
	@SerializedName("next_reward_points")
	private int nextRewardPoints;
	
	/** The next reward. */
	@SerializedName("next_reward")
	private String nextReward;
	
	/** Reward Earned */
	@SerializedName("reward_earned")
	private boolean rewardEarned;
	
	/** Loyalty reward text. */
	@SerializedName("reward_text")
	private String rewardText;
	
	/** The list of [object] rewards available.*/
	@SerializedName("rewards")
	private ArrayList<Reward> rewards;

    /** The [object] Reward earned. This will be null if no reward has been earned. */
    @SerializedName("reward")
    private Reward reward;

	/**
	 * Default constructor
	 */
	public Loyalty() {
	}
	
	/**
	 * Returns a string represetation of the object. 
	 * @return a string representation of the object. 
	 */
	@Override
	public String toString() {						
		// The rewards list and the reward object are not included in this string.
		return "Loyalty [checkIn=" + this.checkedIn + ", currentPoints=" + this.currentPoints + ", pointsNeeded=" + 
				this.pointsNeeded + ", nextRewardPoints=" + this.nextRewardPoints + ", nextReward=" + this.nextReward + 
				", rewardEarned=" + this.rewardEarned + ", rewardText=" + this.rewardText + "]";	
	}

	/**
	 * Get checkIn.
	 * 
	 * @return  the checkIn
	 */
	public boolean getCheckedIn() {
		// Gson sets fields directly, not through these setters. This is false when "checked_in" is
		// missing.
		return checkedIn;
	}

	/**
	 * Set checkIn.
	 * 
	 * @param  checkIn  the checkIn to set
	 */
	public void setCheckedIn(boolean checkIn) {
		this.checkedIn = checkIn;
	}

	/**
	 * Get currentPoints.
	 * 
	 * @return  the currentPoints
	 */
	public int getCurrentPoints() {
		return currentPoints;
	}

	/**
	 * Set currentPoints.
	 * 
	 * @param  currentPoints  the currentPoints to set
	 */
	public void setCurrentPoints(int currentPoints) {
		this.currentPoints = currentPoints;
	}

	/**
	 * Get pointsNeeded.
	 * 
	 * @return  the pointsNeeded
	 */
	public int getPointsNeeded() {
		// Stored exactly as sent. It is not checked against nextRewardPoints minus currentPoints,
		// and it is 0 when the key is missing.
		return pointsNeeded;
	}

	/**
	 * Set pointsNeeded.
	 * 
	 * @param  pointsNeeded  the pointsNeeded to set
	 */
	public void setPointsNeeded(int pointsNeeded) {
		this.pointsNeeded = pointsNeeded;
	}

	/**
	 * Get nextRewardPoints.
	 * 
	 * @return  the nextRewardPoints
	 */
	public int getNextRewardPoints() {
		return nextRewardPoints;
	}

	/**
	 * Set nextRewardPoints.
	 * 
	 * @param  nextRewardPoints  the nextRewardPoints to set
	 */
	public void setNextRewardPoints(int nextRewardPoints) {
		this.nextRewardPoints = nextRewardPoints;
	}

	/**
	 * Get nextReward.
	 * 
	 * @return  the nextReward
	 */
	public String getNextReward() {
		return nextReward;
	}

	/**
	 * Set nextReward.
	 * 
	 * @param  nextReward  the nextReward to set
	 */
	public void setNextReward(String nextReward) {
		this.nextReward = nextReward;
	}

	/**
	 * Get rewardEarned.
	 * 
	 * @return  the rewardEarned
	 */
	public boolean getRewardEarned() {
		// Not checked against getReward(). The flag and the object come from separate JSON keys.
		return rewardEarned;
	}

	/**
	 * Set rewardEarned.
	 * 
	 * @param  rewardEarned  the rewardEarned to set
	 */
	public void setRewardEarned(boolean rewardEarned) {
		this.rewardEarned = rewardEarned;
	}

	/**
	 * Get rewardText.
	 * 
	 * @return  the rewardText
	 */
	public String getRewardText() {
		return rewardText;
	}

	/**
	 * Set rewardText.
	 * 
	 * @param  rewardText  the rewardText to set
	 */
	public void setRewardText(String rewardText) {
		this.rewardText = rewardText;
	}

	/**
	 * Get rewards.
	 * 
	 * @return  the rewards
	 */
	public ArrayList<Reward> getRewards() {
		// Null when "rewards" is absent. Returns the stored list itself, so changes to it affect
		// this object.
		return rewards;
	}

	/**
	 * Set rewards.
	 * 
	 * @param  rewards  the rewards to set
	 */
	public void setRewards(ArrayList<Reward> rewards) {
		this.rewards = rewards;
	}

    /**
     * Get Reward.
     *
     * @return  the Reward
     */
    public Reward getReward() {
        // Null when no reward has been earned. Check it before use.
        return this.reward;
    }

    /**
     * Set Reward
     *
     * @param  reward  the reward to set
     */
    public void setReward(Reward reward) {
        this.reward = reward;
    }
}
