package com.jpa.touchperks.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Defines a Tag JSON response payload.
 *
 */
public class Tag {

	/** The tag type location, game, loyalty. */
	@SerializedName("type")
	private int type;
	
	/** flag indicating whether to prompt for the date of birth. */
	@SerializedName("dob_prompt")
	private boolean dateOfBirthPrompt;
	
	/** flag indicating whether to prompt for the anniversary date. */
	@SerializedName("anniversary_prompt")
	private boolean anniversaryPrompt;

	/** Location [object]. */
	@SerializedName("location")
	private Location location;
	
	/** Loyalty [object]. */
	@SerializedName("loyalty")
	private Loyalty loyalty;
	
	/** List of reward [objects]. */
	@SerializedName("rewards")
	private ArrayList<Reward> rewards;

	/** Game [object]. */
	@SerializedName("game")
	private Game game;
	
	/** Page [object]. */
	@SerializedName("page")
	private Page page;

    /** Fallback version. */
    @SerializedName("fallback")
    private int fallback;

    /**
	 * Default constructor	
	 */			
    public Tag(){
        // Gson calls this no-argument constructor and then sets only the keys present in the JSON,
        // so page stays null when "page" is absent.
        this.page = null;

    }

	/**
	 * Returns a string represetation of the object. 
	 * @return a string representation of the object. 
	 */
	@Override
	public String toString() {						
		// Loyalty, rewards and fallback are left out. Nested objects appear through their own
		// toString.
		return "Tag [type=" + this.type + ", dateOfBirthPrompt=" + this.dateOfBirthPrompt + ", anniversaryPrompt=" +
					this.anniversaryPrompt + ", location=" + this.location + ", game=" + this.game + 
					", page=" + this.page + "]";	
	}

	/**
	 * Get type.
	 * 
	 * @return  the type
	 */
	public int getType() {
		// 0 when "type" is absent from the JSON.
		return type;
	}

	/**
	 * Set type.
	 * 
	 * @param  type  the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Get anniversaryPrompt.
	 * 
	 * @return  the anniversaryPrompt
	 */
	public boolean isAnniversaryPrompt() {
		return anniversaryPrompt;
	}

	/**
	 *  Set dateOfBirthPrompt.
	 * @param  dateOfBirthPrompt  the dateOfBirthPrompt to set
	 */
	public void setDateOfBirthPrompt(boolean dateOfBirthPrompt) {
		this.dateOfBirthPrompt = dateOfBirthPrompt;
	}

	/**
	 *  Set anniversaryPrompt.
	 *
	 *  @param  anniversaryPrompt  the anniversaryPrompt to set
	 */
	public void setAnniversaryPrompt(boolean anniversaryPrompt) {
		this.anniversaryPrompt = anniversaryPrompt;
	}

	/**
	 * Get location.
	 * 
	 * @return  the location
	 */
	public Location getLocation() {
		// Null when the JSON has no "location" block.
		return location;
	}

	/**
	 * Set location.
	 * 
	 * @param  location  the location to set
	 */
	public void setLocation(Location location) {
		this.location = location;
	}

	/**
	 * Get loyalty.
	 * 
	 * @return  the loyalty
	 */
	public Loyalty getLoyalty() {
		// Null when the JSON has no "loyalty" block. Check it before reading points.
		return loyalty;
	}

	/**
	 * Set loyalty.
	 * 
	 * @param  loyalty  the loyalty to set
	 */
	public void setLoyalty(Loyalty loyalty) {
		this.loyalty = loyalty;
	}

	/**
	 * Get rewards.
	 * 
	 * @return  the rewards
	 */
	public ArrayList<Reward> getRewards() {
		// Null when "rewards" is absent. Returns the stored list itself, not a copy.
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
	 * Get game.
	 * 
	 * @return  the game
	 */
	public Game getGame() {
		// Null when the JSON has no "game" block.
		return game;
	}

	/**
	 * Set game.
	 * 
	 * @param  game  the game to set
	 */
	public void setGame(Game game) {
		this.game = game;
	}

	/**
	 * Get page.
	 * 
	 * @return  the page
	 */
	public Page getPage() {
		return page;
	}

	/**
	 * Set page.
	 * 
	 * @param  page  the page to set
	 */
	public void setPage(Page page) {
		this.page = page;
	}

	/**
	 * Get dateOfBirthPrompt.
	 * 
	 * @return  the dateOfBirthPrompt
	 */
	public boolean isDateOfBirthPrompt() {
		return dateOfBirthPrompt;
	}

    /**
     * Get fallback.
     *
     * @return  the fallback
     */
    public int getFallback() {
        // 0 when "fallback" is absent from the JSON.
        return fallback;
    }

    /**
     * Set fallback.
     *
     * @param  fallback  the fallback to set
     */
    public void setFallback(int fallback) {
        this.fallback = fallback;
    }
}
