package com.jpa.touchperks.model;

import com.google.gson.annotations.SerializedName;

/**
 * Defines a Page JSON response block.
 *
 */
public class Page {

	/** The page title. */
	@SerializedName("title")
	private String title;

	/** The page description. */
	@SerializedName("description")
	private String description;

	/** The page image URL. */
	@SerializedName("image_url")
	private String imageURL;

	/**
	 * Returns a string represetation of the object. 
	 * @return a string representation of the object. 
	 */
	@Override
	public String toString() {
		return "Page [title=" + this.title + ", description=" + this.description + "]";
	}

	/**
	 * Get title.
	 * 
	 * @return  the title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * Get description.
	 * 
	 * @return  the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get imageURL.
	 * 
	 * @return  the imageURL
	 */
	public String getImageURL() {
		return imageURL;
	}
}
